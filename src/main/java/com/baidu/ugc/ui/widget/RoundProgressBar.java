/*
 * Draws a circular progress ring in onDraw: first a full ring in mRoundColor, then an arc in
 * mRoundProgressColor whose sweep is progress / max of 360 degrees. setProgress clamps the value
 * and asks for a redraw with postInvalidate.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.ugc.utils.UIUtils;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, over a faint full ring.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mRoundColor = 0x33FFFFFF;
    private int mRoundProgressColor = Color.WHITE;
    /**
     * Stroke width in px, 3 dp as set by the constructor.
     */
    private float mRoundWidth;
    /**
     * Stays positive because setMax ignores 0 and below, which keeps the sweep division in onDraw
     * defined.
     */
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRoundWidth = UIUtils.dip2px(context, 3);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRoundWidth / 2;
        // Insets the oval by half the stroke; the stroke is centred on the oval's edge, so this
        // keeps all of it inside the view.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mRoundProgressColor);
        // Starts at -90 degrees, the top; e.g. progress 25 of max 100 sweeps 90 degrees clockwise,
        // ending at the right-hand side.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            mMax = max;
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Clamped to 0..max; may be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        // E.g. with max 100, 150 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    public void setRoundProgressColor(int color) {
        mRoundProgressColor = color;
        postInvalidate();
    }
}
