/*
 * Footer row of the list, shown in one of four states set by the public status methods: loading
 * with an animation, a clickable retry after an error, no more data, and a separate "not keep"
 * view. mIsNoMore survives recycling, so onViewAttached can bring back either the no-more text or
 * the loading animation. Attaching also clears any retry state and its click handler, so a retry
 * footer that scrolls back into view shows loading again. isShowRetry lets callers ask whether the
 * retry prompt is currently active.
 */
package com.baidu.ugc.feature.music.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicBaseBean;

/**
 * 描述：列表底部更多holder view
 */
public class MusicMoreHolder extends MusicBaseHolder {
    /**
     * True only between setRetryStatus and the next click, attach or status change.
     */
    private boolean mIsShowRetry = false;
    private LottieAnimationView mAnimView;
    private TextView mText;
    private LinearLayout mRoot;
    private View mNotKeepView;
    private View mLoadMoreView;
    /**
     * Set by the no-more and not-keep states and cleared by retry and load-more. It decides what
     * onViewAttached restores.
     */
    private boolean mIsNoMore;

    public MusicMoreHolder(View itemView) {
        super(itemView);
        mRoot = (LinearLayout) itemView;
        mAnimView = (LottieAnimationView) mRoot.findViewById(R.id.ugc_load_more_anim_view);
        mText = (TextView) mRoot.findViewById(R.id.ugc_load_more_txt);
        mNotKeepView = mRoot.findViewById(R.id.not_keep_ll);
        mLoadMoreView = mRoot.findViewById(R.id.ugc_load_more_ll);
    }

    @Override
    public void bind(int position, MusicBaseBean entity) {
        super.bind(position, entity);
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        mIsShowRetry = false;
        mRoot.setOnClickListener(null);
        if (mIsNoMore) {
            cancelAnim();
            mAnimView.setVisibility(View.GONE);
            mText.setText(R.string.ugc_no_more);
        } else {
            // The loading text is reset only when the animation was hidden, so a footer already in
            // the loading state keeps its views.
            if (mAnimView.getVisibility() == View.GONE) {
                mAnimView.setVisibility(View.VISIBLE);
                mText.setText(R.string.ugc_loading);
            }
            playAnim();
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        // Pausing stops the animation running off-screen; onViewAttached starts it again through
        // playAnim.
        pauseAnim();
    }

    public void setRetryStatus(final Runnable clickListener) {
        mIsShowRetry = true;
        mIsNoMore = false;
        cancelAnim();
        // A one-shot handler: it removes itself, switches back to the loading look and only then
        // runs the caller's retry callback.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsShowRetry = false;
                mRoot.setOnClickListener(null);
                if (mAnimView.getVisibility() == View.GONE) {
                    mAnimView.setVisibility(View.VISIBLE);
                    mText.setText(R.string.ugc_loading);
                }
                playAnim();
                clickListener.run();
            }
        });
        mAnimView.setVisibility(View.GONE);
        mText.setText(R.string.ugc_error_click_retry);
    }

    public void setNoMoreStatus() {
        mIsShowRetry = false;
        mIsNoMore = true;
        cancelAnim();
        // Unlike setNotKeepStatus, this shows the load-more container and hides the not-keep view,
        // so the two end states never overlap.
        mNotKeepView.setVisibility(View.GONE);
        mRoot.setOnClickListener(null);
        mAnimView.setVisibility(View.GONE);
        mLoadMoreView.setVisibility(View.VISIBLE);
        mText.setText(R.string.ugc_no_more);
    }

    public void setLoadMoreStatus() {
        mIsShowRetry = false;
        mIsNoMore = false;
        mNotKeepView.setVisibility(View.GONE);
        mRoot.setOnClickListener(null);
        mAnimView.setVisibility(View.VISIBLE);
        mLoadMoreView.setVisibility(View.VISIBLE);
        mText.setText(R.string.ugc_loading);
        playAnim();
    }

    public void setNotKeepStatus() {
        mIsShowRetry = false;
        // mIsNoMore is set so that onViewAttached does not restart the loading animation.
        mIsNoMore = true;
        cancelAnim();
        mRoot.setOnClickListener(null);
        mAnimView.setVisibility(View.GONE);
        mLoadMoreView.setVisibility(View.GONE);
        mNotKeepView.setVisibility(View.VISIBLE);
    }

    public void pauseAnim() {
        if (mAnimView != null && mAnimView.isAnimating()) {
            mAnimView.pauseAnimation();
        }
    }

    public void playAnim() {
        // The isAnimating guard avoids restarting an animation that is already running.
        if (mAnimView != null && !mAnimView.isAnimating()) {
            mAnimView.playAnimation();
        }
    }

    public void cancelAnim() {
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
        }
    }

    public boolean isShowRetry() {
        return mIsShowRetry;
    }
}
