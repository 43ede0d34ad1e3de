/*
 * Draws a selectable range on an audio timeline and turns touch drags into resizes or moves of the
 * view itself. Two ThumbView children are placed at the edges by the padding attributes, and
 * onDraw fills a translucent rounded background with top and bottom strips between them.
 * ACTION_DOWN picks the left thumb, the right thumb or, with middle drag enabled, the gap between
 * them. Each ACTION_MOVE asks DragStateListener how many pixels to apply for the raw-X delta, then
 * changes the layout width and/or X. ACTION_UP releases the thumbs, reports the drag type and
 * treats a press under 300 ms as a click.
 */
package com.baidu.ugc.editvideo.editmusic.shaft;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.view.ThumbView;

public class AudioDragSlider extends ViewGroup {

    /**
     * These fallbacks go straight to getDimensionPixelOffset, so they are pixels, not dp. The line
     * size serves as both the vertical line width and the horizontal strip height.
     */
    private static final int DEFAULT_LINE_SIZE = 10;

    private static final int DEFAULT_THUMB_WIDTH = 7;
    private static final int DEFAULT_THUMB_HEIGHT = 70;
    private static final int DEFAULT_LINE_COLOR = 0xFFFF0050;
    private static final int DEFAULT_MASK_BACKGROUND = 0xA0000000;

    private ThumbView mLeftThumb;
    private ThumbView mRightThumb;

    private float mLineSize;

    /**
     * When true, touching between the thumbs drags the whole slider sideways.
     */
    private boolean mMiddleDrag;
    /**
     * The left thumb's right edge sits at mLeftThumbPadding and the right thumb's left edge at
     * width minus mRightThumbPadding. With both at 0, the thumbs hang just outside the slider.
     */
    private float mLeftThumbPadding;
    private float mRightThumbPadding;

    private Paint mLinePaint;
    private Paint mVerticalPaint;
    private Paint mRoundRectPaint;
    private float mVerticalLineSize;
    /**
     * Vertical inset in pixels: thumbs start this far down, and the background and strips stay
     * this far from top and bottom.
     */
    private int mVerticalLineBeyond;

    private Paint mCoverPaint;
    private int mThumbWidth;
    private int mThumbHeight;

    private int mTouchSlop;
    private boolean mIsDragging;
    /**
     * mLastX is the previous event's raw X, used for per-move deltas; mOriginalX is the raw X at
     * ACTION_DOWN, used for the drag threshold. Both reset to 0 on release.
     */
    private int mLastX;
    private int mOriginalX;

    private DragStateListener mDragStateListener;

    public AudioDragSlider(Context context) {
        this(context, null);
    }

    public AudioDragSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioDragSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    //初始化View
    private void initView(Context context, AttributeSet attrs) {
        // Attributes are read once here, and the TypedArray is recycled only after the thumb
        // drawables have been taken from it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioDragSlider, 0, 0);

        mThumbWidth = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_thumbWidthAudio, DEFAULT_THUMB_WIDTH);
        mThumbHeight = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_thumbHeightAudio, DEFAULT_THUMB_HEIGHT);

        mVerticalLineBeyond = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_verticalLineBeyondAudio, (int) 2);
        mVerticalLineSize = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_verticalLineWidthAudio, (int) DEFAULT_LINE_SIZE);
        mLineSize = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_lineHeightAudio, (int) DEFAULT_LINE_SIZE);
        mLeftThumbPadding = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_leftThumbPaddingAudio, 0);
        mRightThumbPadding = typedArray.getDimensionPixelOffset(R.styleable.AudioDragSlider_rightThumbPaddingAudio, 0);
        mMiddleDrag = typedArray.getBoolean(R.styleable.AudioDragSlider_middleDragAudio, false);

        mVerticalPaint = new Paint();
        mVerticalPaint.setStrokeCap(Paint.Cap.ROUND);
        mVerticalPaint.setColor(Color.WHITE);

        mCoverPaint = new Paint();
        mCoverPaint.setColor(typedArray.getColor(R.styleable.AudioDragSlider_maskColorAudio,
                DEFAULT_MASK_BACKGROUND));

        mLinePaint = new Paint();
        mRoundRectPaint = new Paint();
        mLinePaint.setColor(typedArray.getColor(R.styleable.AudioDragSlider_lineColorAudio,
                DEFAULT_LINE_COLOR));

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Drawable leftThumb = typedArray.getDrawable(R.styleable.AudioDragSlider_leftThumbDrawableAudio);
        Drawable rightThumb = typedArray.getDrawable(R.styleable.AudioDragSlider_rightThumbDrawableAudio);

        // A missing thumb drawable falls back to a solid fill in the default line color.
        mLeftThumb = new ThumbView(context, mThumbWidth, mThumbHeight,
                leftThumb == null ?
                        new ColorDrawable(DEFAULT_LINE_COLOR) : leftThumb);
        mRightThumb = new ThumbView(context, mThumbWidth, mThumbHeight,
                rightThumb == null ?
                        new ColorDrawable(DEFAULT_LINE_COLOR) : rightThumb);

        typedArray.recycle();

        addView(mLeftThumb);
        addView(mRightThumb);

        // ViewGroups skip onDraw by default; without this, the background and strips would not be
        // drawn.
        setWillNotDraw(false);
    }

    /**
     * onLayout also reads mThumbWidth for the right thumb's right edge.
     */
    public void setThumbWidth(int width) {
        this.mThumbWidth = width;
        mLeftThumb.setThumbWidth(width);
        mRightThumb.setThumbWidth(width);
    }

    public void setThumbHeight(int height) {
        this.mThumbHeight = height;
        mLeftThumb.setThumbHeight(height);
        mRightThumb.setThumbHeight(height);
    }

    public void setLeftThumbDrawable(Drawable drawable) {
        mLeftThumb.setThumbDrawable(drawable);
    }

    public void setRightThumbDrawable(Drawable drawable) {
        mRightThumb.setThumbDrawable(drawable);
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
    }

    //测量一级子view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Width is forced to EXACTLY at the size the parent offered. Each thumb is measured with
        // the slider's own specs, so ThumbView decides its final size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 修改子view的测量
        mLeftThumb.measure(widthMeasureSpec, heightMeasureSpec);
        mRightThumb.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int leftThumbWidth = mLeftThumb.getMeasuredWidth();
        int leftThumbHeight = mLeftThumb.getMeasuredHeight();

        int width = getMeasuredWidth();

        // With padding 0, inset 2, a 7 × 70 thumb and width 200, the left thumb spans x -7..0 and
        // the right 200..207, both at y 2..72. The right thumb reuses the left thumb's measured
        // height.
        mLeftThumb.layout((int) (mLeftThumbPadding - leftThumbWidth), mVerticalLineBeyond,
                (int) mLeftThumbPadding, leftThumbHeight + mVerticalLineBeyond);
        mRightThumb.layout((int) (width - mRightThumbPadding), mVerticalLineBeyond,
                (int) (width - mRightThumbPadding + mThumbWidth),
                leftThumbHeight + mVerticalLineBeyond);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();

        // Cached for drawing: the strips start at the left thumb's X plus this width.
        lThumbWidth = mLeftThumb.getMeasuredWidth();

        float leftThumbX = mLeftThumb.getX();
        float rightThumbX = mRightThumb.getX();

        // 绘制两个竖线之间的颜色
        float startX = leftThumbX;

        float endX = rightThumbX;

        float top = mLineSize;
        float bottom = height - mVerticalLineBeyond - mLineSize;

        RectF rectF = new RectF();

        // The rounded background runs from the slider's left edge to 1 dp short of the right
        // thumb's right edge, inset by mVerticalLineBeyond at top and bottom.
        rectF.left = 0;
        rectF.top = mVerticalLineBeyond;
        rectF.right = endX - dip2px(getContext(), 1) + lThumbWidth;
        rectF.bottom = height - mVerticalLineBeyond;

        mRoundRectPaint.setColor(Color.parseColor("#32446CF0"));
        canvas.drawRoundRect(rectF, dip2px(getContext(), 3), dip2px(getContext(), 3), mRoundRectPaint);

        // Top and bottom strips span the gap between the thumbs, each mLineSize tall. With height
        // 100, inset 2 and line size 10, they cover y 2..12 and 88..98.
        canvas.drawRect(startX + lThumbWidth, mVerticalLineBeyond, endX, mVerticalLineBeyond + top, mLinePaint);
        canvas.drawRect(startX + lThumbWidth, bottom, endX, height - mVerticalLineBeyond, mLinePaint);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false and does not consume the gesture.
        if (!isEnabled()) {
            return false;
        }

        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down time is kept so release can classify the gesture as a click.
                lastClickTime = System.currentTimeMillis();
                // Hit tests use view-local x and y. Deltas use raw X because the slider moves
                // itself with setX while dragging, which would shift local coordinates under the
                // finger.
                int x = (int) event.getX();
                int y = (int) event.getY();
                mLastX = mOriginalX = (int) event.getRawX();
                mIsDragging = false;

                // The left thumb wins when both targets contain the point.
                if (!mLeftThumb.isPressed() && mLeftThumb.inInTarget(x, y)) {
                    mLeftThumb.setPressed(true);
                    intercept = true;
                } else if (!mRightThumb.isPressed() && mRightThumb.inInTarget(x, y)) {
                    mRightThumb.setPressed(true);
                    intercept = true;
                } else if (mMiddleDrag && !mLeftThumb.isPressed() && !mRightThumb.isPressed()) {
                    Rect rect = new Rect((int) ((mLeftThumb.getX() + mLeftThumb.getWidth())), (int) (mLeftThumb.getY()),
                            (int) (mRightThumb.getX()), (int) (mRightThumb.getY() + mRightThumb.getHeight()));

                    // Middle drag is taken only inside the gap between the thumbs. The long-press
                    // fade and vibration is posted after 300 ms only when the gap is hit.
                    intercept = rect.contains(x, y);
                    if (intercept) {
                        postDelayed(mLongClickRunnable, 300);
                    }
                }

                // The parent is stopped from intercepting only when one of the three targets was
                // hit.
                getParent().requestDisallowInterceptTouchEvent(intercept);

                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (this) {
                    // Any move marks the range as changed, even one below the threshold. Release
                    // notifies the listener only when this is set.
                    isRangeChange = true;
                    x = (int) event.getRawX();
                    // Dragging starts once raw X is more than 3 px from the down point.
                    if (!mIsDragging && Math.abs(x - mOriginalX) > 3) {
                        mIsDragging = true;
                    }

                    if (mIsDragging) {
                        int currentX = x;
                        // Delta since the previous event: last 200 and now 206 gives 6.
                        int xSpace = currentX - mLastX;
                        if (mLeftThumb.isPressed()) {
                            // The listener turns the delta into the pixels actually applied. A
                            // result of 0 means no movement, no redraw and no intercept; with no
                            // listener, nothing moves.
                            int fitPixel = mDragStateListener != null
                                    ? mDragStateListener.dragToLeft(this, xSpace) : 0;
                            if (mDragStateListener != null && fitPixel != 0) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                // 如果xSpace大于需要移动的像素，给到需要移动的像素
                                moveLeftThumbByPixel(fitPixel);
                                invalidate();
                                intercept = true;
                            }
                        } else if (mRightThumb.isPressed()) {
                            int fitPixel = mDragStateListener != null
                                    ? mDragStateListener.dragToRight(this, xSpace) : 0;
                            if (mDragStateListener != null && fitPixel != 0) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                moveRightThumbByPixel(fitPixel);
                                invalidate();
                                intercept = true;
                            }
                        } else if (mMiddleDrag && !mLeftThumb.isPressed() && !mRightThumb.isPressed()) {
                            int fitPixel = mDragStateListener != null
                                    ? mDragStateListener.middleDrag(this, xSpace) : 0;
                            if (mDragStateListener != null && fitPixel != 0) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                moveMiddleThumbByPixel(fitPixel);
                                invalidate();
                                intercept = true;
                            }
                        }
                    } else {
                        // Below the threshold, the parent may still take the gesture.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    // This updates on every move, even when the listener returned 0, so a rejected
                    // delta is dropped rather than added to the next one.
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drag state is cleared before the target checks. mDragType then becomes 1, 2 or 3
                // for left, right or middle, or stays 0.
                mIsDragging = false;
                mLastX = 0;
                mOriginalX = 0;
                isUp = false;
                mDragType = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mLeftThumb.isPressed()) {
                    releaseLeftThumb();
                    invalidate();
                    isUp = true;
                    mDragType = 1;
                    intercept = true;
                } else if (mRightThumb.isPressed()) {
                    releaseRightThumb();
                    invalidate();
                    intercept = true;
                    isUp = true;
                    mDragType = 2;
                } else if (mMiddleDrag && !mLeftThumb.isPressed() && !mRightThumb.isPressed()) {
                    releaseLeftThumb();
                    releaseRightThumb();
                    invalidate();
                    intercept = true;
                    isUp = true;
                    mDragType = 3;
                }
                // This cancels a pending long-press fade, and setAlpha undoes one that has already
                // fired.
                getHandler().removeCallbacks(mLongClickRunnable);
                setAlpha(1f);
                // A release within 300 ms of ACTION_DOWN counts as a click, whether or not the
                // finger moved.
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    onClickBt(this);
                }
                // onActionUp fires only when a target was released and at least one move event
                // arrived.
                if (isUp && isRangeChange && mDragStateListener != null) {
                    mDragStateListener.onActionUp(mDragType);
                }
                isRangeChange = false;

                break;
            default:
                break;
        }

        return intercept;
    }

    private long lastClickTime = 0;
    public boolean isRangeChange = false;
    public boolean isUp = false;
    private int mDragType = 0;

    /**
     * Shifts the whole slider by the given pixels without changing its width, so both ends move
     * together.
     */
    public void moveMiddleThumbByPixel(int pixel) {
        mLeftThumb.setX(0);
        setX(getX() + pixel);
    }

    /**
     * Shrinks the width and shifts right by the same pixels, keeping the right edge fixed. X 100,
     * width 200 and pixel 10 give X 110 and width 190, with the right edge still at 300.
     */
    public void moveLeftThumbByPixel(int pixel) {
        resizeLeftWidth(pixel);
        mLeftThumb.setX(0);
        setX(getX() + pixel);
    }

    /**
     * The width becomes the last measured width minus pixelChange for either sign: 200 with 10
     * gives 190, and with -10 gives 210. It takes effect at the next layout pass.
     */
    public void resizeLeftWidth(float pixelChange){
        if(pixelChange > 0){
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = (int) (getMeasuredWidth() - pixelChange);
            setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = (int) (getMeasuredWidth() - pixelChange);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the width changes, so the left edge stays put and the right edge follows the drag.
     */
    private void moveRightThumbByPixel(int pixel) {
        resizeRightWidth(pixel);
    }

    /**
     * The width becomes the measured width plus pixelChange: 200 with 10 gives 210, and with -10
     * gives 190.
     */
    public void resizeRightWidth(float pixelChange){
        if(pixelChange > 0){
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = (int) (getMeasuredWidth() + pixelChange);
            setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = (int) (getMeasuredWidth() + pixelChange);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * The left thumb's measured width, refreshed on every onDraw.
     */
    private int lThumbWidth;


    private void releaseLeftThumb() {
        mLeftThumb.setPressed(false);
    }

    private void releaseRightThumb() {
        mRightThumb.setPressed(false);
    }

    public void setDragStateListener(DragStateListener dragStateListener) {
        this.mDragStateListener = dragStateListener;
    }

    /**
     * Long-press feedback, posted 300 ms after a down in the gap: it halves the slider's alpha and
     * vibrates for 25 ms. Release cancels it or restores alpha.
     */
    private Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.5f);
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(25);
        }
    };

    /**
     * Converts dp to pixels by display density, truncating: at density 2.75, 3 dp gives 8.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (isSelected()) {
            mLeftThumb.setVisibility(VISIBLE);
            mRightThumb.setVisibility(VISIBLE);
        } else {
            mLeftThumb.setVisibility(GONE);
            mRightThumb.setVisibility(GONE);
        }
        invalidate();
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    /**
     * Each drag callback receives the raw-X delta in pixels and returns the pixels the slider
     * should apply; 0 leaves it unchanged. onActionUp receives 1, 2 or 3 for left, right or
     * middle.
     */
    public interface DragStateListener {

        int dragToLeft(View view, int xSpace);

        int dragToRight(View view, int xSpace);

        int middleDrag(View view, int xSpace);

        void onActionUp(int dragType);

        void onClick(View view);
    }

    /**
     * Forwards a click to the listener when one is set.
     */
    public void onClickBt(AudioDragSlider slider) {
        if (mDragStateListener != null) {
            mDragStateListener.onClick(slider);
        }
    }
}
