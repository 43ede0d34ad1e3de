/*
 * A trim-range control: a strip holding a left thumb, a mask and a right thumb, which resizes its
 * own RelativeLayout params while the user drags. Dragging the left thumb moves leftMargin and
 * shrinks width by the same amount; dragging the right thumb changes width only. Each accepted
 * move and each release turns the width and the stored offsets into new left and right range
 * offsets and reports them with an action code to OnRangeChangeListener. The bounds checks read
 * mMinRangeWidth, mMaxRangeWidth and the offsets, so callers set those through the setters before
 * a drag. A gesture is claimed only when ACTION_DOWN lands on a thumb and counts as a drag once it
 * passes the touch slop.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;

public class TailorSlider extends LinearLayout {
    /**
     * Upper bound for the right edge, meaning the left offset plus the inner width; set through
     * setMaxDisplayWidth.
     */
    private int mMaxRangeWidth;
    private int mMinRangeWidth;
    private LinearLayout mTailorSliderContainer;
    private ThumbView mLeftThumb;
    private ThumbView mRightThumb;
    private View mMaskLayer;
    private int mThumbWidth;
    private int mThumbHeight;
    private OnRangeChangeListener mRangeChangeListener;
    private TextView mTvTime;
    /**
     * Range edges in the same pixels as width; the inner range width is width minus two thumb
     * widths, and notifyRangeChange updates both.
     */
    private int mLeftOffset = 0;
    private int mRightOffset = 0;
    private int mTouchSlop;
    /**
     * mLastX is the previous event's raw x, used for each move's delta; mOriginalX is the raw x at
     * ACTION_DOWN, used for the slop test.
     */
    private int mLastX;
    private int mOriginalX;
    private View mViPlaceHolder;
    private boolean mIsDragging;
    /**
     * leftMargin captured at ACTION_DOWN, so a left drag reports its total shift since the finger
     * went down.
     */
    private int mDownLeftMagin = 0;

    public TailorSlider(Context context) {
        this(context, null);
    }

    public TailorSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TailorSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // LinearLayout skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tailor_slider, this);
        mViPlaceHolder = (View) findViewById(R.id.vi_placeholder);
        mTailorSliderContainer = findViewById(R.id.tailor_slider_container);
        mTvTime = findViewById(R.id.tv_time);
        //左右滑块的宽高使用的是同一套，故这里统一初始化
        mThumbWidth = UIUtils.dip2px(getContext(), 15);
        mThumbHeight = UIUtils.dip2px(getContext(), 50);
        Drawable leftThumb = getContext().getResources().getDrawable(R.drawable.thumb_left);
        Drawable rightThumb = getContext().getResources().getDrawable(R.drawable.thumb_right);
        mLeftThumb = new ThumbView(getContext(), mThumbWidth, mThumbHeight, leftThumb);
        mRightThumb = new ThumbView(getContext(), mThumbWidth, mThumbHeight, rightThumb);
        mMaskLayer = new View(getContext());
        mMaskLayer.setBackgroundResource(R.drawable.frame_edit_mask_layor);

        // Left thumb, mask taking the remaining width by weight 1, right thumb: the inner width is
        // therefore width - 2 * mThumbWidth, which all offset math assumes.
        mTailorSliderContainer.addView(mLeftThumb, new LayoutParams(mThumbWidth, mThumbHeight));
        mTailorSliderContainer.addView(mMaskLayer, new LayoutParams(0, mThumbHeight, 1));
        mTailorSliderContainer.addView(mRightThumb, new LayoutParams(mThumbWidth, mThumbHeight));

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    public void setMinRangeWidth(int width) {
        mMinRangeWidth = width;
    }

    /**
     * 判断坐标是否落在左右滑块上
     */
    public boolean isNeedDownEvent(int x, int y) {
        return mLeftThumb.inInTarget(x, y) || mRightThumb.inInTarget(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled slider returns false so the touch goes elsewhere.
        if (!isEnabled()) return false;

        boolean isHandled = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int rawTouchX = (int) ev.getRawX();
                int touchX = (int) ev.getX();
                int touchY = (int) ev.getY();
                mOriginalX = rawTouchX;
                mLastX = mOriginalX;
                mIsDragging = false;
                // The left thumb wins when both match; the pressed flag marks which thumb this
                // gesture drags, and the cast requires a RelativeLayout parent.
                if (!mLeftThumb.isPressed() && mLeftThumb.inInTarget(touchX, touchY)) {
                    isHandled = true;
                    mDownLeftMagin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
                    mLeftThumb.setPressed(true);
                } else if (!mRightThumb.isPressed() && mRightThumb.inInTarget(touchX, touchY)) {
                    isHandled = true;
                    mDownLeftMagin = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
                    mRightThumb.setPressed(true);
                }
                // No thumb hit: the event is not handled and the parent may intercept.
                if (!isHandled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int rawMoveX = (int) ev.getRawX();
                // Dragging starts only with a thumb pressed and the raw x more than the slop from
                // the down point; with slop 8 and down at 100, a move to 105 does not count but
                // 110 does.
                if (!mIsDragging && Math.abs(rawMoveX - mOriginalX) > mTouchSlop
                        && (mLeftThumb.isPressed() || mRightThumb.isPressed())) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    // Measured from the previous move, not the down point: down 100, move 105,
                    // move 110 gives offset 5, so the distance covered before the drag began is
                    // not applied.
                    int offset = rawMoveX - mLastX;
                    if (mLeftThumb.isPressed()) {
                        // Keeps the parent from taking over the gesture while a thumb moves.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isHandled = true;
                        moveLeftThumbByPixel(offset);
                        invalidate();
                    } else if (mRightThumb.isPressed()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isHandled = true;
                        moveRightThumbByPixel(offset);
                        invalidate();
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Updated on every move, dragging or not.
                mLastX = rawMoveX;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel both end the drag, reset the trackers and release whichever thumb
                // was pressed.
                mIsDragging = false;
                mLastX = 0;
                mOriginalX = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mLeftThumb.isPressed()) {
                    isHandled = true;
                    releaseLeftThumb();
                    invalidate();
                } else if (mRightThumb.isPressed()) {
                    isHandled = true;
                    releaseRightThumb();
                    invalidate();
                }
                break;
        }
        return isHandled;
    }

    /**
     * @param action 左右指条移动或者松手的时候
     */
    private void notifyLeftRangeChange(final int action) {
        // The right edge stays at mRightOffset and the left edge is that minus the inner width:
        // right 500, width 330 and thumbs of 15 give 500 - 300 = 200.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int rightOffset = mRightOffset;
        int leftOffset = mRightOffset - (layoutParams.width - (mThumbWidth * 2));
        // Margin change since ACTION_DOWN, positive when the left thumb moved right.
        int offsetX = layoutParams.leftMargin - mDownLeftMagin;
        notifyRangeChange(action, leftOffset, offsetX, rightOffset, 0);
    }

    /**
     * @param action 左右指条移动或者松手的时候
     */
    private void notifyRightRangeChange(final int action) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int leftOffset = mLeftOffset;
        // The left edge stays fixed and the right edge is the left plus the inner width: 200 + 330
        // - 30 = 500.
        int rightOffset = leftOffset + layoutParams.width - (mThumbWidth * 2);
        // Old right minus new right, so it is positive when the range shrank: from 520 to 500
        // gives 20.
        notifyRangeChange(action, leftOffset, 0, rightOffset, mRightOffset - rightOffset);
    }

    /**
     * Offsets are stored, cut to int, before the listener runs so the next bounds check uses them.
     */
    private void notifyRangeChange(final int action, float leftOffset, float moveOffsetX, float rightOffset, float dragOffsetX) {
        mLeftOffset = (int) leftOffset;
        mRightOffset = (int) rightOffset;
        if (mRangeChangeListener != null) mRangeChangeListener.onRangeChange(this, action, leftOffset, moveOffsetX, rightOffset, dragOffsetX);
    }

    /**
     * This class passes only the thumb move and thumb up codes.
     */
    public interface OnRangeChangeListener {
        int ACTION_DEFAULT = 0;
        int ACTION_LEFT_THUMB_MOVE = 1;
        int ACTION_RIGHT_THUMB_MOVE = 2;
        /**
         * 左指条松手
         */
        int ACTION_LEFT_THUMB_UP = 3;
        /**
         * 右指条松手
         */
        int ACTION_RIGHT_THUMB_UP = 4;

        int ACTION_SCROLL_STATE_IDLE = 5;
        int ACTION_SCROLL_STATE_SCROLLING = 6;

        /**
         * minValue and maxValue receive the left and right offsets.
         */
        void onRangeChange(TailorSlider rangeSeekBar, int action, float minValue, float moveOffsetX, float maxValue, float dragOffsetX);
    }

    public void setTime(long time) {
        // Integer division by 1000 truncates: 65999 becomes 65.
        int timeInMillis = (int) (time / 1000);
        mTvTime.setText(TimeUtil.timeStamp2MinSecond(timeInMillis));
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        this.mRangeChangeListener = listener;
    }

    /**
     * A positive offset (finger moving right) shrinks the width and pushes the margin right,
     * keeping the right edge in place.
     */
    private void moveLeftThumbByPixel(int offset) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int curWidth = layoutParams.width;
        int curLeftMargin = layoutParams.leftMargin;
        int newWidth = curWidth - offset;
        int newLeftMargin = curLeftMargin + offset;

        //左指条可移动的范围应该为 (右指条的左偏移量（也就是右指条移动的最大位置） --- 左指条的最小距离（也就是左指条的宽度）)
        if (newWidth - (mThumbWidth * 2) > mRightOffset || newWidth - (mThumbWidth * 2) < mMinRangeWidth)
            return;
        // A move outside the bounds is dropped whole, not clamped: with width 330, thumbs of 15,
        // min 100 and right offset 500, an offset of +210 leaves an inner width of 90 and is
        // ignored.
        layoutParams.width = newWidth;
        layoutParams.leftMargin = newLeftMargin;
        setLayoutParams(layoutParams);
        notifyLeftRangeChange(OnRangeChangeListener.ACTION_LEFT_THUMB_MOVE);
    }

    public void setLeftOffset(int leftOffset) {
        this.mLeftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.mRightOffset = rightOffset;
    }

    public void setMaxDisplayWidth(int maxWidth) {
        mMaxRangeWidth = maxWidth;
    }

    /**
     * Only the width changes, so the left edge stays at mLeftOffset.
     */
    private void moveRightThumbByPixel(int offset) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int newWidth = layoutParams.width + offset;
        //右指条可移动的范围应该为 (左指条的右偏移量（也就是右指条移动的最大位置， 因为不能越过左边位置） --- 右指条的最小距离（也就是左指条的宽度）)
        if ((mLeftOffset + newWidth - (mThumbWidth * 2)) > mMaxRangeWidth || newWidth - (mThumbWidth * 2) < mMinRangeWidth)
            return;
        // Bounds are checked as on the left: left 200, max 600 and inner width 300 reject an
        // offset of +120, since 200 + 420 = 620.
        layoutParams.width = newWidth;
        setLayoutParams(layoutParams);
        notifyRightRangeChange(OnRangeChangeListener.ACTION_RIGHT_THUMB_MOVE);
    }

    /**
     * Reports the final range with the up code, then clears pressed so the next ACTION_DOWN can
     * pick a thumb again.
     */
    private void releaseLeftThumb() {
        notifyLeftRangeChange(OnRangeChangeListener.ACTION_LEFT_THUMB_UP);
        mLeftThumb.setPressed(false);
    }

    private void releaseRightThumb() {
        notifyRightRangeChange(OnRangeChangeListener.ACTION_RIGHT_THUMB_UP);
        mRightThumb.setPressed(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach and must be set again after reattaching.
        if (null != mRangeChangeListener) {
            mRangeChangeListener = null;
        }
    }
}
