/*
 * A 26dp square add button placed in a RelativeLayout chain of frame views; it keeps references to
 * its neighbours on each side.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class AddFrameContainerButton extends View {

    private int mWidth;
    private int mHeight;

    View mLastView;
    View mNextView;

    public AddFrameContainerButton(Context context) {
        this(context, null);
    }

    public AddFrameContainerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets its own fixed RelativeLayout params, so a parent that adds it without params still
     * keeps the 26dp size.
     */
    private void init() {
        mWidth = mHeight = UIUtils.dip2px(getContext(), 26);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
        setLayoutParams(params);
        setBackgroundResource(R.drawable.icon_add_video_frame);
    }

    /**
     * Links in both directions: it stores the previous view here and, when that view is a
     * VideoFrameContainer or another AddFrameContainerButton, makes this button that view's next
     * view. Null and other view types only set the back reference.
     */
    public void setLastView(View view) {
        mLastView = view;
        if (view == null) {
            return;
        }

        if (view instanceof VideoFrameContainer) {
            ((VideoFrameContainer) view).setNextView(AddFrameContainerButton.this);
        } else if (view instanceof AddFrameContainerButton) {
            ((AddFrameContainerButton) view).setNextView(this);
        }
    }

    public void setNextView(View view) {
        mNextView = view;
    }

}
