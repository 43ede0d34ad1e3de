/*
 * Adds nothing to LinearLayout: its three constructors pass context, attributes and default style
 * straight to the matching super constructors, so it inflates and lays out exactly as LinearLayout
 * does.
 */
package com.baidu.ugc.ui.widget.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Plain LinearLayout base of the data-bound ui.widget.MLinearLayout.
 */
public class MLinearLayout extends LinearLayout {

    public MLinearLayout(Context context) {
        super(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
