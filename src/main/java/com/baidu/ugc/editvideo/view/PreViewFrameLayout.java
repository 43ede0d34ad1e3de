/*
 * A frame layout that takes every touch itself and fires its stored click listener when a finger
 * lifts within 10 pixels, vertically, of where it went down, and clicking is enabled. This
 * replaces the standard View click handling.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class PreViewFrameLayout extends FrameLayout {

    private float downY = 0;
    private float lastY = 0;

    //表示当前是否在移动状态，如果是移动状态则在放开手指的时候不执行单击事件
    private volatile boolean isTouchMove = false;
    private View.OnClickListener mOnClickListener;
    private boolean mClickable = true;

    public PreViewFrameLayout(Context context) {
        this(context, null);
    }

    public PreViewFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreViewFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        singleTouchEvent(event);
        // Returning true for every event keeps the later move and up events of the gesture coming
        // to this view.
        return true;
    }

    private void singleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only vertical travel is checked. Down at y=100 and up at 108 counts as a click;
                // up at 115 does not. Horizontal travel does not matter.
                if (!isTouchMove) {
                    if (downY <= event.getY() + 10 && downY >= event.getY() - 10//10px缓冲区域
                            && mClickable) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.mClickable = clickable;
        super.setClickable(clickable);
    }
}
