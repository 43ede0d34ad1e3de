/*
 * Holds an image view for one timeline frame together with its position, converted frame time,
 * cached frame path and a flag for whether it is on screen; the class only stores these values and
 * adds no drawing or layout behavior.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 视频图片实体类
 */

public class FrameImageView extends AppCompatImageView {
    /**
     * 所在位置
     */
    private int mPosition;
    /**
     * 转化后的帧时间
     */
    private long mTime;
    /**
     * 帧图片缓存路径地址
     */
    private String mPath;
    private String mBitmapPath;
    /**
     * 是否是可视化界面
     */
    private boolean isVisiScreen;

    public FrameImageView(Context context) {
        this(context, null);
    }

    public FrameImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here with a null attribute set and a zero default style.
     */
    public FrameImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public boolean isVisiScreen() {
        return isVisiScreen;
    }

    /**
     * The on-screen flag is only stored; nothing in this class reads it.
     */
    public void setVisiScreen(boolean visiScreen) {
        isVisiScreen = visiScreen;
    }
}
