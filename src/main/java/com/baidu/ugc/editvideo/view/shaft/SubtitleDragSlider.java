/*
 * A press, drag and release on a subtitle range are read in onTouchEvent and turned into listener
 * calls. A press on a selected slider picks the left handle, the right handle or the middle from
 * where it lands; each move then asks the listener whether that step of dt px is allowed and, if
 * so, changes the width and/or x. On release, a short press without movement is reported as a
 * click, while a drag that changed the range is reported through subtitleUp. The handle width is 9
 * dp rounded to px, for example 27 px at density 3.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;

/**
 * One subtitle range on the subtitle strip, the root of ugc_capture_subtitle_item. When selected
 * it shows a handle on each side: dragging a handle resizes the range, dragging the middle moves
 * it. The listener decides whether each move is allowed. Modelled on AudioDragSlider.
 */
public class SubtitleDragSlider extends RelativeLayout {
    /**
     * Which part a press grabbed; the three drag values equal those passed to subtitleUp.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_LEFT = 1;
    private static final int DRAG_RIGHT = 2;
    private static final int DRAG_MIDDLE = 3;

    private TextView mSubtitleText;
    private SubTitleUnit mSubTitleUnit;
    private DragStateListener mDragStateListener;
    private int mThumbWidth;
    private int mDragType = DRAG_NONE;
    /**
     * mLastX and mOriginalX are raw screen x values, since moving the view with setX would shift
     * its local coordinates during the drag.
     */
    private int mLastX;
    private int mOriginalX;
    private boolean mIsDragging;
    private boolean mIsRangeChange;
    /**
     * Time of the last press, used on release to tell a click from a long hold.
     */
    private long mLastClickTime;
    private boolean mClickLeft;

    public SubtitleDragSlider(Context context) {
        this(context, null);
    }

    public SubtitleDragSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleDragSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handle width equals the one MultiSubtitleLayout widens a selected slider by.
        mThumbWidth = (int) (9 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSubtitleText = findViewById(R.id.tv_subtitle);
    }

    public SubTitleUnit getSubTitleUnit() {
        return mSubTitleUnit;
    }

    public void setSubTitleUnit(SubTitleUnit subTitleUnit) {
        mSubTitleUnit = subTitleUnit;
    }

    public void setSubtitleText(String text) {
        if (mSubtitleText != null) {
            mSubtitleText.setText(text);
        }
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    public void setDragStateListener(DragStateListener listener) {
        mDragStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastClickTime = System.currentTimeMillis();
                mLastX = mOriginalX = (int) event.getRawX();
                mIsDragging = false;
                mIsRangeChange = false;
                int x = (int) event.getX();
                // A press on the left half of an unselected slider counts as a left click.
                mClickLeft = x < getWidth() / 2;
                // Only a selected slider can be resized or moved. With width 200 and handle width
                // 27, x up to 27 grabs the left handle, x from 173 the right one, anything between
                // the middle.
                if (!isSelected()) {
                    mDragType = DRAG_NONE;
                } else if (x <= mThumbWidth) {
                    mDragType = DRAG_LEFT;
                } else if (x >= getWidth() - mThumbWidth) {
                    mDragType = DRAG_RIGHT;
                } else {
                    mDragType = DRAG_MIDDLE;
                }
                // The parent is blocked from stealing the gesture only when a drag is possible, so
                // a press on an unselected slider can still scroll the strip.
                getParent().requestDisallowInterceptTouchEvent(mDragType != DRAG_NONE);
                // Returning true on the press is what makes the later move and release events
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX();
                // Movement counts as a drag only after more than 3 px from the press, so small
                // jitters do not resize or move the range.
                if (!mIsDragging && Math.abs(rawX - mOriginalX) > 3) {
                    mIsDragging = true;
                }
                if (mIsDragging && mDragType != DRAG_NONE && mDragStateListener != null) {
                    // dt is the step since the previous move event, not since the press.
                    int dt = rawX - mLastX;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (mDragType == DRAG_LEFT && mDragStateListener.isLeftDrag(this, dt)) {
                        // The width shrinks by dt while x grows by dt, so the right edge stays
                        // still; for example dt 5 turns width 200 at x 100 into width 195 at x
                        // 105.
                        params.width = getMeasuredWidth() - dt;
                        setLayoutParams(params);
                        setX(getX() + dt);
                        mIsRangeChange = true;
                    } else if (mDragType == DRAG_RIGHT && mDragStateListener.isRightDrag(this, dt)) {
                        // Only the width changes, so the left edge stays still and the right edge
                        // follows the finger.
                        params.width = getMeasuredWidth() + dt;
                        setLayoutParams(params);
                        mIsRangeChange = true;
                    } else if (mDragType == DRAG_MIDDLE && mDragStateListener.isMiddleDrag(this, dt)) {
                        // The width stays as it is and the whole range shifts by dt.
                        setX(getX() + dt);
                        mIsRangeChange = true;
                    }
                }
                // Updated even when the listener refused the step, so a refused movement is
                // dropped rather than added to the next step.
                mLastX = rawX;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // ACTION_CANCEL takes the same path as ACTION_UP. A click needs no drag past the 3
                // px slop and a release within 300 ms; otherwise subtitleUp fires only if at least
                // one step was applied.
                if (!mIsDragging && System.currentTimeMillis() - mLastClickTime < 300) {
                    onClickBt(this, mClickLeft);
                } else if (mIsRangeChange && mDragStateListener != null) {
                    mDragStateListener.subtitleUp(this, mDragType);
                }
                // Reset so the next press starts with no drag state left over from this one.
                mIsDragging = false;
                mIsRangeChange = false;
                mDragType = DRAG_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The flag passed on is whether the press landed on the left half of the slider.
     */
    public void onClickBt(View view, boolean letRangeEqualsMin) {
        if (mDragStateListener != null) {
            mDragStateListener.onClick(view, letRangeEqualsMin);
        }
    }

    /**
     * The isLeftDrag, isRightDrag and isMiddleDrag calls decide whether a step of dt px is
     * applied; a false return leaves the slider as it is for that step.
     */
    public interface DragStateListener {
        /**
         * @param canMove which part was dragged: 1 left handle, 2 right handle, 3 middle
         */
        void subtitleUp(View view, int canMove);

        void onClick(View view, boolean letRangeEqualsMin);

        boolean isLeftDrag(View view, int dt);

        boolean isRightDrag(View view, int dt);

        boolean isMiddleDrag(View view, int dt);
    }
}
