/*
 * A SeekBar whose touch handling can be switched off, and which loads a text colour and size from
 * XML attributes into a paint. While the text flag is on, each draw first lets the SeekBar draw
 * itself and then rebuilds the progress as a percent string.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.baidu.ugc.R;

public class MoveTextSeekBar extends SeekBar {

    private Paint mPaint;
    /**
     * 是否需要在滑动的时候要显示 text
     */
    private boolean mIsNeedText;

    private Context mContext;
    /**
     * 是否允许手动拖动
     */
    private boolean mIsAllowSeek = true;

    /**
     * text 属性
     */
    private int mTextColor;
    private float mTextSize;

    private String mText;

    public MoveTextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context, attrs);
    }

    public MoveTextSeekBar(Context context) {
        this(context, null);
    }

    public MoveTextSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Falls back to white and 15 when the attributes are absent; getDimension returns the
        // default unchanged, so 15 is raw pixels, not dp.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MoveTextSeekBar);
        mTextColor = array.getColor(R.styleable.MoveTextSeekBar_text_Color, Color.WHITE);
        mTextSize = array.getDimension(R.styleable.MoveTextSeekBar_text_Size, 15);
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
    }


    private void getTextLocation() {
        mPaint.getFontMetrics();

        // Progress 42 gives "42%".
        mText = this.getProgress() + "%";


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the SeekBar's own dragging logic never
        // runs while seeking is disabled.
        if (mIsAllowSeek) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setIsNeedText(boolean needText) {
        mIsNeedText = needText;
    }

    public void setIsAllowSeek(boolean allowSeek) {
        mIsAllowSeek = allowSeek;
    }
}
