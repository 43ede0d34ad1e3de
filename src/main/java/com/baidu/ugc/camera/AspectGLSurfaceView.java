package com.baidu.ugc.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera preview surface. setAspectRatio fixes its width/height ratio; a view without a ratio
 * fills what its parent gives it.
 */
public class AspectGLSurfaceView extends GLSurfaceView {
    private float mAspectRatio;

    public AspectGLSurfaceView(Context context) {
        super(context);
    }

    public AspectGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ratio is width / height; orientation 0 keeps the width and fits the height to it, any other
     * value keeps the height.
     */
    public void setAspectRatio(float ratio, int orientation) {
        mAspectRatio = ratio;
        mOrientation = orientation;
        requestLayout();
    }

    private int mOrientation;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mOrientation == 0) {
            height = (int) (width / mAspectRatio);
        } else {
            width = (int) (height * mAspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
