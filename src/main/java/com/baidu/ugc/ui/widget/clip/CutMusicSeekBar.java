/*
 * Draws a bar-style waveform for trimming a music clip. Values are appended through putValue or
 * filled from a built-in table by buildDefaultWaveValues, and onDraw turns each stored value into
 * a vertical line scaled against the largest value seen. Callers move the trim start and the
 * playback position with setPlayStartX and setCurrentPlayX, which repaint through post. onDraw
 * colors each line by whether it lies before the start, between the start and the playback
 * position, or after both. barWith comes from the slideBarWidth attribute and shifts every line
 * right by half its width, and hiding the view with GONE drops all stored values.
 */
package com.baidu.ugc.ui.widget.clip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * summary ： 选择好音乐后，根据音乐进行裁剪。
 */

public class CutMusicSeekBar extends View {

    /**
     * Built-in amplitude table that buildDefaultWaveValues cycles through when no real values are
     * supplied.
     */
    private static final short[] DEFAULT_WAVE_VALUE = new short[]{
            26441, 11236, 9749, 15417, 18028, 13486, 9014, 15503, 10309,
            14693, 16276, 6184, 14162, 8377, 11106, 18120, 7711, 531, 9376, 12685, 2346, 424, 7429, 8590, 3488, 173,
            3327, 3541, 559, 559, 4924, 6163, 4678, 4678, 2237, 5427, 5420, 3974, 3974, 3974, 2135, 3420, 1129, 1129,
            376, 1052, 983, 983, 1218, 2191, 1997, 1997, 1997, 884, 1774, 1225, 212, 212, 57, 1078, 1128, 465, 18, 18,
            18, 420, 2229, 2801, 4491, 3218, 2689, 3817, 4768, 3810, 3912, 4343, 2223, 2747, 3405, 3297, 3126, 2769,
            2639, 3248, 3258, 2794, 2751, 2300, 1849, 2140, 3583, 2025, 3186, 1740, 1141, 1346, 1379, 1601, 1758, 1628,
            1558, 1916, 1820, 1596, 1783, 1968, 1428, 1623, 1106, 1576, 1284, 1070, 1031, 840, 717, 1129, 1063, 875,
            751, 654, 588, 618, 1016, 697, 823, 676, 700, 500, 516, 426, 366, 371, 363, 479
    };

    /**
     * Largest value stored so far. It starts at 1 so the scale division never divides by zero, and
     * buildDefaultWaveValues resets it.
     */
    private int maxValue = 1;

    private int fullValue = 100;

    /**
     * Stored values in drawing order, one line per entry; an empty list makes onDraw fill the
     * background only.
     */
    private List<Short> itemCounts = new ArrayList<>();

    private int mItemWidth;

    private int mItemSpace;

    /**
     * 总的屏幕宽度
     */
    private int mScreenWidth;

    //画笔
    private Paint mPaint;

    //动画开始点位置
    private float mPlayStartX;
    /**
     * 播放进度的栏目
     */
    private int barWith;
    /**
     * 当前播放点的位置
     */
    private float mCurrentPlayX;

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemSpace() {
        return mItemSpace;
    }

    /**
     * The invalidate is posted, so the repaint happens later on the UI thread's queue rather than
     * inside this call.
     */
    public void setPlayStartX(float startX) {
        mPlayStartX = startX;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void setCurrentPlayX(float currentX) {
        mCurrentPlayX = currentX;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public int getBarWith() {
        return barWith;
    }

    public void setBarWith(int barWith) {
        this.barWith = barWith;
    }

    public CutMusicSeekBar(Context context) {
        this(context, null);
    }

    public CutMusicSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutMusicSeekBar(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = UIUtils.getScreenWidth(context);
        mItemWidth = UIUtils.dip2px(context, 1f);
        mItemSpace = UIUtils.dip2px(context, 1f);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Stroke width equals the width of one item, so each value draws as a one-dip line with
        // rounded ends.
        mPaint.setStrokeWidth(mItemWidth);
        mPaint.setColor(getResources().getColor(R.color.color_ffffff));
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        initializeAttr(context, attrs, defStyleAttr);
    }

    protected void initializeAttr(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.CutMusicSeekBar, defStyleAttr, 0);

        // The slide bar width is read as a dimension in pixels and defaults to 0 when the
        // attribute is absent.
        barWith = (int) ta.getDimension(R.styleable.CutMusicSeekBar_slideBarWidth, 0);

        ta.recycle();
    }


    /**
     * A count of 0 returns after resetting maxValue and leaves earlier values in place. Otherwise
     * the list is replaced by count entries taken from the table in order, wrapping back to its
     * start when count exceeds its length.
     */
    public void buildDefaultWaveValues(int defaultCount) {
        maxValue = 1;
        if (defaultCount == 0) {
            return;
        }
        if (itemCounts != null) {
            itemCounts.clear();
        }
        for (int i = 0; i < defaultCount; i++) {
            putValue(DEFAULT_WAVE_VALUE[i % DEFAULT_WAVE_VALUE.length]);
        }
        // requestLayout and invalidate are posted to run on the UI thread after the list is
        // rebuilt.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    public void putValue(short value) {
        // mScale changes only when a new maximum arrives. Since it equals fullValue / maxValue,
        // value * mScale / fullValue in onDraw reduces to value / maxValue.
        if (value > maxValue) {
            maxValue = value;
            mScale = 1f * fullValue / maxValue;
        }
        if (itemCounts == null) {
            itemCounts = new ArrayList<>();
        }
        itemCounts.add(value);
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Clearing on GONE means a later draw shows only the empty background until values are
        // added again.
        if (visibility == View.GONE && itemCounts != null) {
            itemCounts.clear();
        }
    }

    private float mScale = 0;

    private boolean mCanDrawProgess = true;

    public void canDrawProgress(boolean draw) {
        mCanDrawProgess = draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCounts.size() == 0) {
            canvas.drawColor(getResources().getColor(R.color.color_0FFFFFFF));
            return;
        }

        //绘制
        canvas.drawColor(Color.parseColor("#5947c7"));
        //涂抹进度
        mPaint.setColor(Color.parseColor("#2c264c"));
        // Shades the area left of the trim start, extended by half the slide bar width; the
        // integer division drops any odd pixel.
        canvas.drawRect(new Rect(0, 0, (int) (mPlayStartX + barWith / 2), getHeight()), mPaint);
        int x;

        for (int i = 0; i < itemCounts.size(); i++) {
            int height = 0;
            // Only values above the view height get a scaled height. For example, with height 200,
            // maxValue 26441 and a value of 26441, the result is 200 - 5 = 195, which is clamped
            // to 150 below. A value of 100 stays 0 and becomes 20.
            if (itemCounts.get(i) > getHeight()) {
                height = (int) (itemCounts.get(i) * mScale / fullValue * getHeight() - 5);
            }

            if (height <= 0) {
                height = 20;
            }
            if (height + 50 >= getHeight()) {
                height = getHeight() - 50;
            }
            int top = (getHeight() - height) / 2;
            int bottom = top + height;

            // Each line sits one item width plus one space further right, shifted by half the bar;
            // with 3 px each and barWith 20, item 5 lands at 30 + 10 = 40.
            x = mItemWidth * i + mItemSpace * i + barWith / 2;
            // Drawing stops at the first line that would fall within half a bar of the right edge,
            // and all later items are skipped.
            if (getWidth() - x < barWith / 2) {// 说明没有空间进行绘制了
                return;
            }

            // Lines up to the trim start use white_20. Lines between the trim start and the
            // playback position use the play color only while canDrawProgress allows it, and the
            // rest use white_70.
            if (x >= 0 && x <= mPlayStartX + barWith / 2) {
                mPaint.setColor(getResources().getColor(R.color.white_20));
            } else if (x > mPlayStartX + barWith / 2 && x < mCurrentPlayX + barWith / 2) {
                if (mCanDrawProgess) {
                    mPaint.setColor(getResources().getColor(R.color.ugc_capture_music_play_bg));
                } else {
                    mPaint.setColor(getResources().getColor(R.color.white_70));
                }
            } else if (x >= mPlayStartX + barWith / 2 && x <= getWidth()) {
                mPaint.setColor(getResources().getColor(R.color.white_70));
            }

            canvas.drawLine(x, top, x, bottom, mPaint);
        }//for
    }//onDraw
}
