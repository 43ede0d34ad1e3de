/*
 * A SeekBar that paints its progress as a percent label near the thumb, optionally rotated. On
 * each draw the label string, its width and a baseline offset are recomputed from the paint. An x
 * position is then derived from the progress drawable's width and the progress, and shifted by
 * dimension resources chosen by progress range and by whether a rotation is set.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.ResourceReader;

public class MoveWordSeekBar extends SeekBar {

    private Paint mPaint;
    /**
     * 是否需要在滑动的时候要显示 text
     */
    private boolean mIsNeedText;

    private Context mContext;


    /**
     * text 属性
     */
    private int mTextColor;
    private float mTextSize;

    private String mText;
    /**
     * text 宽度
     */
    private float mTextWidth;
    /**
     * text 基线 Y 坐标
     */
    private float mTextBaseLineY;
    private static final int ORIENTATION_TOP = 1;
    private static final int ORIENTATION_BOTTOM = 2;
    /**
     * Degrees the label is turned about its own anchor point; 0 means unrotated and also selects a
     * different set of offsets in onDraw.
     */
    private float rotation=0.0f;

    public MoveWordSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context, attrs);
    }

    public MoveWordSeekBar(Context context) {
        this(context, null);
    }

    public MoveWordSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MoveWordSeekBar);
        mTextColor = array.getColor(R.styleable.MoveWordSeekBar_mtext_Color, Color.WHITE);
        mTextSize = array.getDimension(R.styleable.MoveWordSeekBar_mtext_Size, 15);
        array.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mIsNeedText = true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsNeedText)
            return;
        getTextLocation();
        Rect bounds = this.getProgressDrawable().getBounds();
        int xBackoGround = bounds.width();
        // The multiplication and division run in int before the cast, so the result is truncated:
        // a 600px track at progress 50 of 100 gives 300.
        float x = (float) (xBackoGround * this.getProgress() / this.getMax());

        float y;
        ResourceReader.getDimension(R.dimen.ds40);
        // Each branch adds half the label width and subtracts a dimension picked by progress range
        // (below 10, above 98, or between) and, in the upper two ranges, by rotation.
        if (this.getProgress() < 10) {
            x = x + mTextWidth / 2 - ResourceReader.getDimension(R.dimen.ds10);
        } else if (this.getProgress() > 98) {
            if(rotation==0.0f)
            x = x + mTextWidth / 2 - ResourceReader.getDimension(R.dimen.ds50);
            else
                x = x + mTextWidth / 2 - ResourceReader.getDimension(R.dimen.ds25);
        } else {
            if(rotation==0.0f)
            x = x + mTextWidth / 2 - ResourceReader.getDimension(R.dimen.ds25);
            else
                x = x + mTextWidth / 2 - ResourceReader.getDimension(R.dimen.ds15);
        }
        // An unrotated label sits the ds20 dimension below the computed baseline, a rotated one
        // the same distance above it.
        if(rotation==0.0f)
        y = mTextBaseLineY+ResourceReader.getDimension(R.dimen.ds20);
        else
            y = mTextBaseLineY-ResourceReader.getDimension(R.dimen.ds20);
        drawText(canvas, mText, x, y, mPaint,rotation);
    }
    private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float rotation) {

        if(rotation!=0){
            // Rotating about (x, y) and then back by the same angle returns the canvas to its
            // prior orientation for anything drawn afterwards.
            canvas.rotate(rotation,x,y);
        }
        canvas.drawText(text, x, y, paint);
        if(rotation!=0){
            canvas.rotate(-rotation,x,y);
        }
    }


    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

        mText = this.getProgress() + "%";
        mTextWidth = mPaint.measureText(mText);


        // ascent is negative, so descent minus ascent is the line height; ascent -14 and descent 4
        // give 4 + 9 = 13.
        mTextBaseLineY = fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;


    }






    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Invalidating before the SeekBar handles the touch keeps the label redrawn as the thumb
        // moves.
        invalidate();
        return super.onTouchEvent(event);
    }

    public void setIsNeedText(boolean needText) {
        mIsNeedText = needText;
    }


    /**
     * 设置文字的角度
     * @param degree 旋转角度
     */
    public void setTextRotation(float degree) {
        // Only stores the angle; it takes effect on the next draw.
        rotation=degree;
    }
}
