/*
 * A full-screen loading page: a vertical, centred LinearLayout on a dark background that shows a
 * Lottie animation from a JSON asset. The MLinearLayout constructor builds it through
 * initializeLayout, and this override adds the layout settings and starts playback once the views
 * exist. setVisibility starts playback when the view is shown and cancels it otherwise.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;

/**
 * @Description 全屏加载页面
 */
public class LoadingView extends MLinearLayout<Void> {

    /**
     * Asset name passed to setAnimation when the view is found.
     */
    private static String LOADING_FILE_NAME_W = "ugc_music_loading.json";

    private LottieAnimationView mLottieAnimationView;


    @Override
    protected int getLayoutResId() {
        return R.layout.ugc_loadingview_layout;
    }

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        // Runs inside super.initializeLayout, so the animation view is bound before the rest of
        // the override runs.
        mLottieAnimationView = (LottieAnimationView) findViewById(R.id.ugc_loading_animation_view);
        mLottieAnimationView.setAnimation(LOADING_FILE_NAME_W);
    }

    @Override
    protected void onApplyData() {

    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            mLottieAnimationView.playAnimation();
        } else {
            mLottieAnimationView.cancelAnimation();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void initializeLayout(Context context) {
        // Must run first: it inflates the layout and calls onFindView, which assigns
        // mLottieAnimationView; without it, the playAnimation call below would throw
        // NullPointerException.
        super.initializeLayout(context);

        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_0e0e0e);

        // Cancels any playback already in progress before starting it again.
        if (null != mLottieAnimationView && mLottieAnimationView.isAnimating()) {
            mLottieAnimationView.cancelAnimation();
        }

        mLottieAnimationView.playAnimation();
    }
}
