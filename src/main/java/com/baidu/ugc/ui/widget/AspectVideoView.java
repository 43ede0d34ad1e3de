/*
 * A VideoView whose size follows a target aspect ratio for scale types other than TYPE_INSIDE.
 * TYPE_INSIDE leaves measuring to VideoView. CORP_CENTER grows one side of the given size to cover
 * it, and any other type shrinks one side to fit. While no positive ratio has been set, the
 * incoming specs are used as they are.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.baidu.ugc.Config;

public class AspectVideoView extends VideoView {
    public static final int TYPE_CORP_CENTER = 1;
    public static final int TYPE_INSIDE = 2;
    private static final String TAG = "AspectVideoView";

    /**
     * A value of -1 means no target; onMeasure then keeps the specs.
     */
    private double mTargetAspect = -1.0;
    private int mScaleType = TYPE_INSIDE;

    public AspectVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    public void setScaleType(int type) {
        mScaleType = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScaleType == TYPE_INSIDE) {
            // TYPE_INSIDE ignores mTargetAspect and uses VideoView's own sizing.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (mTargetAspect > 0) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                double aspect = (double) w / h;
                // Example: a 1080x1920 spec (0.5625) with target 1.778. CORP_CENTER gives a width
                // of 1920×1.778 = 3413; any other non-inside type gives a height of 1080/1.778 =
                // 607.
                if (mTargetAspect > aspect) {
                    if (mScaleType == TYPE_CORP_CENTER) {
                        w = (int) (h * mTargetAspect);
                    } else {
                        h = (int) (w / mTargetAspect);
                    }
                } else {
                    if (mScaleType == TYPE_CORP_CENTER) {
                        h = (int) (w / mTargetAspect);
                    } else {
                        w = (int) (h * mTargetAspect);
                    }

                }

                if (Config.DEBUG) {
                    Log.d(TAG, "w=" + w + ",h=" + h);
                }

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }

            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
