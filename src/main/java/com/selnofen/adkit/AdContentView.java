/*
 * A RelativeLayout base for ad views. Each of its constructors builds a small badge label, and it
 * holds a controller listener and a click listener that subclasses read when the user touches
 * their content.
 */
package com.selnofen.adkit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnofen.AdControllerListener;
import com.selnofen.DisplayUtil;

public abstract class AdContentView extends RelativeLayout {
    protected AdControllerListener adControllerListener;
    protected View.OnClickListener clickListener;

    protected boolean initialized = false;

    protected TextView label;

    public AdContentView(Context context) {
        super(context);
        initViews();
    }

    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AdContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Runs from every constructor, so the label already exists when a subclass constructor body
     * starts. The padding is 2 dp converted to pixels and is applied only at the sides.
     */
    private void initViews() {
        label = new TextView(getContext());
        label.setText("广告");
        // Alpha 120 out of 255 makes the black about 47% opaque behind the light grey text.
        label.setBackgroundColor(Color.argb(120, 0, 0, 0));
        label.setTextColor(0xffe5e5e5);
        label.setGravity(Gravity.CENTER);
        // The size is 10 in scaled pixels, which is the unit setTextSize uses by default.
        label.setTextSize(10);
        int padding = DisplayUtil.dipToPx(getContext(), 2);
        label.setPadding(padding, 0, padding, 0);
    }

    public void setAdControllerListener(AdControllerListener listener) {
        this.adControllerListener = listener;
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
