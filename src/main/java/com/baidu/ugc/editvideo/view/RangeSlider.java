/*
 * A horizontal frame with a fixed-width handle at each end and a weighted spacer between them,
 * built in code rather than inflated. The handles start with zero height and take the frame's
 * height whenever its size changes, so they always span it top to bottom. Touch handling belongs
 * to the parent strip, which calls isNeedDownEvent to learn whether a press should go to a handle.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.ugc.R;

/**
 * The range frame of the timeline strip: a left and a right thumb around the range, a sibling of
 * {@link TailorSlider}. The strip asks it whether a press lands on a thumb.
 */
public class RangeSlider extends LinearLayout {
    private ThumbView mLeftThumb;
    private ThumbView mRightThumb;
    private int mMinRangeWidth;

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Both handles share one width from resources; the height of 0 given to ThumbView is only
        // a start value until onSizeChanged sets the real one.
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.range_thumb_width);
        int thumbHeight = LayoutParams.MATCH_PARENT;
        Drawable leftThumb = getResources().getDrawable(R.drawable.thumb_left);
        Drawable rightThumb = getResources().getDrawable(R.drawable.thumb_right);
        mLeftThumb = new ThumbView(context, thumbWidth, 0, leftThumb);
        mRightThumb = new ThumbView(context, thumbWidth, 0, rightThumb);
        addView(mLeftThumb, new LayoutParams(thumbWidth, thumbHeight));
        // The empty view with weight 1 takes all space left between the handles, which pushes the
        // left handle to the start and the right one to the end.
        addView(new android.view.View(context), new LayoutParams(0, thumbHeight, 1));
        addView(mRightThumb, new LayoutParams(thumbWidth, thumbHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // ThumbView measures itself with EXACTLY at its stored height, so without this the handles
        // would keep the height of 0 from the constructor.
        mLeftThumb.setThumbHeight(h);
        mRightThumb.setThumbHeight(h);
    }

    public void setMinRangeWidth(int width) {
        mMinRangeWidth = width;
    }

    /**
     * 判断坐标是否落在左右滑块上
     */
    public boolean isNeedDownEvent(int x, int y) {
        // x and y must be in this layout's coordinates, because each handle tests against its own
        // getX/getY relative to this parent, widened sideways by its touch slop.
        return mLeftThumb.inInTarget(x, y) || mRightThumb.inInTarget(x, y);
    }
}
