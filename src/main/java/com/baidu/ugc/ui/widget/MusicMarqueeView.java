/*
 * Scrolls one line of text sideways in a loop, drawing it with its own paint. setText measures one
 * copy as text width plus an 18dp gap, and calculate derives the baseline and how many copies fill
 * the width. A linear animator sweeps 0 to 1 every five seconds, shifting all copies left by up to
 * one copy width so the row repeats without a seam. Text equal to the default music string is
 * drawn once, centred, with no shift.
 */
package com.baidu.ugc.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

/**
 * 音乐跑马灯展示
 */
public class MusicMarqueeView extends AppCompatTextView implements ValueAnimator.AnimatorUpdateListener {
    private String mContent;

    /**
     * Width of one copy plus mTextMargin; zero means no text is set and makes calculate and onDraw
     * skip their work.
     */
    private float mContentLengthSize;

    private Rect mRect;

    private Paint mPaint;

    private ValueAnimator mValueAnimator;

    private int mBaseLine;
    private float mTextMargin;
    private float mCurrentPercent;
    /**
     * Copies drawn per frame; below 2 means calculate has not yet run with both a size and text.
     */
    private int mDrawNumber;

    private int mHeight;
    private int mWidth;

    public MusicMarqueeView(Context context) {
        super(context);
        init(context);
    }

    public MusicMarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicMarqueeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.ugc_capture_white));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStrokeWidth(2f);
        mPaint.setShadowLayer(6f, 0, 0, getResources().getColor(R.color.ugc_capture_text_shadow));
        mPaint.setTextSize(UIUtils.dip2px(getContext(), 12));
        mValueAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        // 100 repeats follow the first run, so scrolling stops by itself after 101 cycles, about
        // 505 seconds.
        mValueAnimator.setRepeatCount(100);
        mValueAnimator.addUpdateListener(this);
        mValueAnimator.setDuration(5000);
        mTextMargin = UIUtils.dip2px(getContext(), 18);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        if (checkGood()) {
            calculate();
        }
    }

    private void calculate() {
        if (mContent == null || mContent.trim().length() == 0
                || mContentLengthSize == 0f
                || mWidth == 0 || mHeight == 0) {
            return;
        }

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom box vertically: height 60, top -15 and bottom 4 give
        // (60 - 4 - 15) / 2 = 20 by integer division, plus 15, so 35.
        mBaseLine = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Enough copies to cover the width while shifted by up to one copy: width 300 and copy 120
        // give (int)(2.5 + 2) = 4.
        mDrawNumber = (int) (mWidth / mContentLengthSize + 2f);
    }

    private boolean checkGood() {
        // Width and height are read here only while still zero. onSizeChanged keeps them current
        // after a resize.
        if (mWidth == 0) {
            mWidth = getMeasuredWidth();
        }

        if (mWidth == 0) {
            return false;
        }

        if (mHeight == 0) {
            mHeight = getMeasuredHeight();
        }
        return mHeight != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mContent == null
                || mContent.trim().length() == 0
                || mRect == null
                || mContentLengthSize == 0f
                || mDrawNumber < 2
                || !checkGood()
                || mBaseLine == 0) {
            return;
        }

        // 与默认音乐文案相同时居中显示
        if (getResources().getString(R.string.ugc_capture_widget_music).equals(mContent)) {
            float tvWidth = mPaint.measureText(getResources().getString(R.string.ugc_capture_widget_music));
            float x = (getWidth() - tvWidth) / 2;
            canvas.drawText(mContent, x, mBaseLine, mPaint);
        } else {
            for (int w = 0; w < mDrawNumber; w++) {
                // When the fraction wraps from 1 to 0, every copy lands where its neighbour just
                // was, so the restart is invisible.
                canvas.drawText(mContent, -mCurrentPercent * mContentLengthSize + w * mContentLengthSize, mBaseLine, mPaint);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mCurrentPercent = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops update callbacks for a view that is no longer shown.
        if (mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
    }

    public void stop() {
        if (!mValueAnimator.isRunning()) {
            return;
        }
        mValueAnimator.cancel();
        // Resetting the shift after cancelling lets the redraw show the text at its start
        // position.
        mCurrentPercent = 0f;
        invalidate();
    }

    public void start() {
        if (mValueAnimator.isRunning()) {
            return;
        }
        mCurrentPercent = 0f;
        mValueAnimator.start();
    }

    /**
     * A String argument selects this overload instead of TextView's, so the scrolling text is kept
     * apart from the TextView's own text. Passing the current text again is ignored, so the scroll
     * position is not reset.
     */
    public void setText(String content) {
        if (TextUtils.equals(mContent, content)) {
            return;
        }
        mContent = content;
        mContentLengthSize = mPaint.measureText(content) + mTextMargin;
        calculate();
        mCurrentPercent = 0f;
        mPaint.getTextBounds(content, 0, content.length(), mRect);
        invalidate();
    }

    public void setTextSize(@DimenRes int textSize) {
        // The value is a dimension resource id. The copy length is recomputed for the current text.
        mPaint.setTextSize(getResources().getDimension(textSize));
        if (mContent != null) {
            mContentLengthSize = mPaint.measureText(mContent) + mTextMargin;
            mPaint.getTextBounds(mContent, 0, mContent.length(), mRect);
            calculate();
            invalidate();
        }
    }

    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        // Applies from the next draw; no redraw is requested here.
        mPaint.setShadowLayer(radius, dx, dy, shadowColor);
    }

    /**
     * Zeroing the baseline, copy count and length makes onDraw's checks return before anything is
     * drawn.
     */
    public void clear() {
        stop();
        mBaseLine = 0;
        mContent = null;
        mDrawNumber = 0;
        mContentLengthSize = 0f;
        invalidate();
    }

    public void setPaintColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }

    }
}
