/*
 * Draws an audio clip as a block on a time track whose width is proportional to the clip's length,
 * at UNIT_TIME_WIDTH pixels per second. setData stores the clip, converts end minus start into
 * pixels, sizes the view through updateWidth and then calls the subclass's applyData to fill in
 * content. updateDataWithWidth follows the same path but takes a width from the caller. Subclasses
 * supply initView, which the constructor calls, plus applyData and updateMuteState.
 */
package com.baidu.ugc.editvideo.editmusic.shaft;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.utils.UIUtils;

/**
 * 音乐/配音容器
 */
public abstract class BaseMusicAudioContainer extends FrameLayout {

    protected static final float UNIT_TIME = 1000;//一个时间单位 1000 毫秒
    /**
     * Pixels per second of audio; it is set to 48dp in the constructor, so on a density-2 screen
     * one second is 96 px.
     */
    protected int UNIT_TIME_WIDTH;//1秒时候对应的占位距离
    protected int mPadding;
    protected int DEFAULT_MARGIN_RIGHT;
    protected String mBgColor;
    /**
     * Full width last passed to updateWidth, including any right margin; getRealWidth returns it.
     */
    protected int mWidth;//时间数据折合实际宽度
    public Context mContext;
    public View mRootView;
    public BaseMusicAudioContainer(@NonNull Context context) {
        this(context, null);
    }

    public BaseMusicAudioContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Sizes are computed before initView so a subclass can already read UNIT_TIME_WIDTH there;
     * mPadding starts at the 2dp gap.
     */
    public BaseMusicAudioContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        UNIT_TIME_WIDTH = UIUtils.dip2px(getContext(), 48);
        DEFAULT_MARGIN_RIGHT = UIUtils.dip2px(getContext() ,2);
        mPadding = DEFAULT_MARGIN_RIGHT;
        initView();
    }

    public AudioPlayData mAudioPlayData;
    protected boolean mIsMuted = false;

    public void setData(AudioPlayData audioData, boolean hasMargin) {
        if (audioData == null) {
            return;
        }
        // The margin choice is stored in mPadding and stays in force for later calls without a
        // hasMargin flag.
        mPadding = (hasMargin ? DEFAULT_MARGIN_RIGHT : 0);
        setData(audioData);
    }

    public void setData(AudioPlayData audioData) {
        if (audioData == null) {
            return;
        }
        mAudioPlayData = audioData;
        // Example at 96 px per second: start 0 and end 1500 ms give 144 px.
        int width = time2Width(mAudioPlayData.end - mAudioPlayData.start);
        updateWidth(width);
        applyData();
    }

    public void updateDataWithWidth(AudioPlayData audioData, int width, boolean hasMargin) {
        if (audioData == null) {
            return;
        }
        mPadding = (hasMargin ? DEFAULT_MARGIN_RIGHT : 0);
        updateDataWithWidth(audioData , width);
    }

    public void updateDataWithWidth(AudioPlayData audioData, int width) {
        if (audioData == null) {
            return;
        }
        mAudioPlayData = audioData;
        updateWidth(width);
        applyData();
    }
    /**
     * The layout params are cast to LinearLayout.LayoutParams, so the parent must be a
     * LinearLayout; before the view is attached, nothing is resized and mWidth is left unchanged.
     */
    public void updateWidth(int widtdh) {
        if (getParent() == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        // With width 144 and padding 4, the view is 140 px wide with a 4 px right margin; a width
        // of 4 or less keeps its full size and gets no margin.
        if (widtdh > mPadding) {
            params.width = widtdh - mPadding;
            params.rightMargin = mPadding;
        } else {
            params.width = widtdh;
            params.rightMargin = 0;
        }
        setLayoutParams(params);
        mWidth = widtdh;
    }

    protected int time2Width(long time) {
        // The float division keeps fractions until the final cast: 750 ms becomes 0.75 × 96 = 72
        // px; width2Time reverses it, so 72 px gives 750 ms.
        return (int) (time / UNIT_TIME * UNIT_TIME_WIDTH);
    }

    protected long width2Time(int width) {
        return (long) (width * UNIT_TIME / UNIT_TIME_WIDTH);
    }

    public int getRealWidth() {
        return mWidth;
    }

    public void setBgColor(String color) {
        // Null or empty colours are ignored; Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        if (!TextUtils.isEmpty(color)) {
            mBgColor = color;
            setBackgroundColor(Color.parseColor(color));
        }
    }

    public String getBgColor() {
        return mBgColor;
    }

    public AudioPlayData getAudioPlayData() {
        return mAudioPlayData;
    }

    abstract void initView();
    abstract void applyData();
    abstract void updateMuteState(boolean isMute);

}
