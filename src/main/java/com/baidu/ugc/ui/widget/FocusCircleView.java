/*
 * Draws the camera focus bitmap at the centre and animates it as a focus indicator. Each
 * beginFocus shrinks the view from 3x to 1x over 500 ms while it is fully opaque, then fades alpha
 * from 1 to 0 over 960 ms. isFocusing stays true from beginFocus until that fade ends, so callers
 * can ask whether an indication is still playing. Both animators are created on first use and
 * reused afterwards.
 */
package com.baidu.ugc.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.baidu.ugc.R;

/**
 * explain:  Click and wait for focus to circle zoom indicator
 */

public class FocusCircleView extends View {
    private Paint mLinePaint;
    private int mBorderWidth = 4;

    private AnimatorSet animSet;
    private ObjectAnimator fadeInOut;
    /**
     * Set by beginFocus and cleared only by the fade's end callback; read through isFocusing().
     */
    private boolean isFocusing = false;
    private Bitmap circleBitmap;

    public FocusCircleView(Context context) {
        super(context);
        init(context);
    }

    public FocusCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * initview
     */
    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.parseColor("#ffffffff"));
        mLinePaint.setStrokeWidth(mBorderWidth);
        // Starts transparent, so nothing shows until the scale animation's start callback sets
        // alpha to 1.
        setAlpha(0.f);
        circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_focus);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        // The 80 px offsets centre the bitmap only when it is 160 px square; in a 400x400 view it
        // is drawn at (120, 120).
        canvas.drawBitmap(circleBitmap,this.getWidth()/2-80,this.getHeight()/2-80,mLinePaint);
    }

    public void beginFocus() {
        isFocusing = true;
        // The first call builds the scale set and its listener. Later calls reuse it and cancel
        // any running shrink or fade, so the indicator restarts from 3x.
        if (animSet == null) {
            // Keyframes 3, 2, 1 with a linear interpolator over 500 ms give 3x at 0 ms, 2x at 250
            // ms and 1x at 500 ms.
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(this, "scaleX", 3,2,1);
            ObjectAnimator animatorB = ObjectAnimator.ofFloat(this, "scaleY", 3,2,1);
            animSet = new AnimatorSet();
            animSet.play(animatorA).with(animatorB);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(500);
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    setAlpha(1.F);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade animator is built on the first scale end and reused; every scale
                    // end, including a cancelled one, starts it.
                    if (null == fadeInOut) {
                        fadeInOut = ObjectAnimator.ofFloat(FocusCircleView.this, "alpha",1.F,0.F);
                        fadeInOut.setDuration(960);
                        fadeInOut.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isFocusing = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                    fadeInOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Order matters: cancelling the scale set fires its end callback, which starts the
            // fade, so the fade must be cancelled after it.
            if (animSet.isRunning()) {
                animSet.cancel();
            }
            if (null != fadeInOut && fadeInOut.isRunning()) {
                fadeInOut.cancel();
            }
        }
        // Cancelling the fade above fires its end callback, which sets isFocusing to false, so it
        // has to be set to true again before restarting.
        isFocusing = true;
        animSet.start();
    }

    /**
     * Hide at once and cancel any running focus animations
     */
    public void disappearImmediately() {
        // Cancelling the scale set starts the fade through its end callback, and the next check
        // cancels that fade again.
        setVisibility(View.INVISIBLE);
        if (null != animSet && animSet.isRunning()) {
            animSet.cancel();
        }
        if (null != fadeInOut && fadeInOut.isRunning()) {
            fadeInOut.cancel();
        }
    }

    public boolean isFocusing() {
        return isFocusing;
    }
}
