package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A slider handle: a fixed-size view showing its drawable. Its owner hit-tests touches with
 * {@link #inInTarget(int, int)} in the owner's coordinates.
 */
public class ThumbView extends View {
    private static final int EXTEND_TOUCH_SLOP = 15;

    private int mThumbWidth;
    private int mThumbHeight;
    private Drawable mThumbDrawable;
    private int mExtendTouchSlop;

    public ThumbView(Context context, int thumbWidth, int thumbHeight, Drawable drawable) {
        super(context);
        mThumbWidth = thumbWidth;
        mThumbHeight = thumbHeight;
        mExtendTouchSlop = (int) (EXTEND_TOUCH_SLOP * context.getResources().getDisplayMetrics().density);
        setThumbDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mThumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mThumbHeight, MeasureSpec.EXACTLY));
    }

    public void setThumbDrawable(Drawable drawable) {
        mThumbDrawable = drawable;
        setBackground(drawable);
    }

    public void setThumbWidth(int width) {
        mThumbWidth = width;
        requestLayout();
    }

    public void setThumbHeight(int height) {
        mThumbHeight = height;
        requestLayout();
    }

    /**
     * Whether a point in the parent's coordinates falls on this thumb, widened sideways by a touch
     * slop so a thin handle is easy to grab.
     */
    public boolean inInTarget(int x, int y) {
        int left = (int) getX() - mExtendTouchSlop;
        int right = (int) getX() + getWidth() + mExtendTouchSlop;
        int top = (int) getY();
        int bottom = (int) getY() + getHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
