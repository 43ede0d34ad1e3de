/*
 * Shows a tip bubble with text and an arrow, inflated from a layout, that bobs up and down while
 * visible and hides itself when the bubble is tapped. Visibility drives the animation:
 * setVisibility(VISIBLE) rebuilds and starts the bounce, and any other value cancels it. pause and
 * resume suspend a running bounce and record that in mAnimPaused. Each start creates a new
 * AnimatorSet, so animSet always refers to the latest one.
 */
package com.baidu.ugc.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;

/**
 * explain: Picture taking guidance view
 */

public class FirstlyShootGuideView extends RelativeLayout implements View.OnClickListener {
    private View mTipsView;
    private TextView mTipsTxt;

    private AnimatorSet animSet;
    protected Context mContext;

    private View mTipsArrow;
    private boolean mAnimPaused = false;

    public FirstlyShootGuideView(Context context) {
        super(context);
        initView(context);
    }

    public FirstlyShootGuideView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public FirstlyShootGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.firstly_shoot_guide_layout,this);
        mTipsView = view.findViewById(R.id.firstly_shoot_guide_tips);
        mTipsTxt = view.findViewById(R.id.firstly_shoot_guide_tips_txt);
        mTipsArrow = view.findViewById(R.id.first_shoot_guide_bottom_arrow);
        mTipsView.setOnClickListener(this);

        // animSet has no initializer, so it is always null here; creating it now lets pause,
        // resume and stopAnim work before the first startPathAnim.
        if (animSet == null) {
            animSet = new AnimatorSet();
        }

    }

    /**
     * The cast requires the arrow's parent to be a LinearLayout. Right gravity with a margin of
     * marge pixels places the arrow that far from the right edge.
     */
    public void resetArrowMargeRight(int marge) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTipsArrow.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = marge;
        mTipsArrow.setLayoutParams(layoutParams);
    }

    public void setTipsText(String text) {
        // Null or empty text keeps the text that came from the layout.
        if (TextUtils.isEmpty(text)){
            return;
        }
        mTipsTxt.setText(text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.firstly_shoot_guide_tips) {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both cancel the bounce, so a hidden guide does not keep animating.
        if (visibility == VISIBLE) {
            startPathAnim();
        } else {
            stopAnim();
        }
    }

    public void startPathAnim() {
        // Cancels the previous set first so two animators never drive translationY at once.
        stopAnim();
        animSet = new AnimatorSet();
        // Moves between 0 and -20 px over 500 ms, reversing forever: it rises 20 px in 500 ms,
        // falls back in the next 500 ms, and repeats until cancelled.
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(this, "translationY", 0, -20);
        animatorA.setDuration(500);
        animatorA.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorA.setRepeatCount(ValueAnimator.INFINITE);
        animatorA.setRepeatMode(ValueAnimator.REVERSE);
        animSet.play(animatorA);
        animSet.start();
    }

    public void resume() {
        // Resumes only a set that pause() suspended; clearing the flag makes a second call do
        // nothing.
        if (mAnimPaused) {
            animSet.resume();
            mAnimPaused = false;
        }
    }

    public void pause() {
        // Pauses only a running set, so the flag stays false when there was nothing to suspend.
        if (animSet.isRunning()){
            animSet.pause();
            mAnimPaused = true;
        }
    }

    public void stopAnim() {
        if (null != animSet) {
            animSet.cancel();
        }
    }

    public void destroy() {
        stopAnim();
    }
}
