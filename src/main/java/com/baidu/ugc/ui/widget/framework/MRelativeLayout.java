/*
 * Adds nothing to RelativeLayout: its three constructors pass context, attributes and default
 * style straight to the matching super constructors, so it inflates and lays out exactly as
 * RelativeLayout does.
 */
package com.baidu.ugc.ui.widget.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Plain RelativeLayout base of the data-bound ui.widget.MRelativeLayout.
 */
public class MRelativeLayout extends RelativeLayout {

    public MRelativeLayout(Context context) {
        super(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
