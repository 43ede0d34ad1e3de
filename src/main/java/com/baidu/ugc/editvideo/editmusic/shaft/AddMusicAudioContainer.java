/*
 * Shows a label inside an audio clip's timeline container and decides when and where it appears.
 * Visibility follows the mute flag and the clip's width, which time2Width derives from the
 * inherited mAudioPlayData. The offset methods set the label's X, clamped near the right edge. The
 * animated variant fades the label out, moves it, fades it back in and clears mKeepVisibility.
 */
package com.baidu.ugc.editvideo.editmusic.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class AddMusicAudioContainer extends BaseMusicAudioContainer {
    private TextView mTvAddAudio;
    /**
     * Pixel thresholds set in initView: the label needs a clip at least mMinShowWidth wide, and
     * mMinGap is the least room kept to its right.
     */
    private int mMinShowWidth;
    private int mMinGap;
    /**
     * Last X given to the label; zero means it has not been placed yet, which the two-argument
     * updateAddViewOffset treats specially.
     */
    private float mOffsetX;
    /**
     * While true, width-driven show and hide in updateAddViewVisibility are skipped.
     */
    private boolean mKeepVisibility = false;

    public AddMusicAudioContainer(@NonNull Context context) {
        super(context);
    }

    public AddMusicAudioContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddMusicAudioContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_add_music_audio_container, this);
        mTvAddAudio = mRootView.findViewById(R.id.tv_add_audio);
        mMinGap = UIUtils.dip2px(mContext, 11);
        mMinShowWidth = UIUtils.dip2px(mContext, 48);
    }

    @Override
    void applyData() {
        // The unmuted branch of updateAddViewVisibility reads start and end, so it needs data.
        if (mAudioPlayData == null) {
            return;
        }

        updateAddViewVisibility();
    }

    @Override
    void updateMuteState(boolean isMute) {
        if (mIsMuted == isMute) {
            return;
        }

        mIsMuted = isMute;
        updateAddViewVisibility();
    }

    public void updateAddViewVisibility() {
        // Muting hides the label at once. Otherwise the label hides below mMinShowWidth and shows
        // at or above it, unless mKeepVisibility is set. Showing resets alpha to 1 because
        // hideAddViewWithAnimation leaves a VISIBLE label at alpha 0.
        if (mIsMuted) {
            mTvAddAudio.setVisibility(View.INVISIBLE);
        } else {
            int containerWidth = time2Width(mAudioPlayData.end - mAudioPlayData.start);

            // 最小宽度从有至无不用动画
            if (containerWidth < mMinShowWidth &&
                    mTvAddAudio.getVisibility() == VISIBLE &&!mKeepVisibility) {
                mTvAddAudio.setVisibility(View.INVISIBLE);
            } else if (containerWidth >= mMinShowWidth  &&
                    mTvAddAudio.getVisibility() != VISIBLE &&!mKeepVisibility) {
                // 最小宽度从无至有，显示+号
                mTvAddAudio.setAlpha(1);
                mTvAddAudio.setVisibility(VISIBLE);
            }
        }
    }

    public void updateAddViewOffset(float position, float currentX) {
        // 最小宽度切换到非最小宽度，+号重新居中
        if (mOffsetX == 0 && currentX - getLeft() <= 0 || mOffsetX != 0) {
            if (getRight() - position <= mMinGap) {
                position = getRight() - mMinGap;
            }
            mOffsetX = position;
            mTvAddAudio.setX(mOffsetX);
        }
    }

    public void updateAddViewOffset(float position) {
        mOffsetX = position;
        mTvAddAudio.setX(mOffsetX);
    }

    public long getOffsetTime() {
        return 0;
    }

    public void setmKeepVisibility(boolean keepVisibility) {
        this.mKeepVisibility = keepVisibility;
    }

    public void updateAddViewOffsetWithAnimation(float currentX, AnimationListener animationListener) {
        // 渐变动画
        // 先隐藏
        // 再重新定位
        final float finalX;
        // currentX is made local by subtracting getLeft(), then clamped against the width. With left 100,
        // right 300, currentX 290 and gap 22, 200 - 190 is 10, so finalX becomes 178.
        if (getWidth() - (currentX - getLeft()) <= mMinGap) {
            finalX = getWidth() - mMinGap;
        } else {
            finalX = currentX - getLeft();
        }
        // Only the fade-in carries the caller's listener, so the caller hears when the label has
        // reappeared.
        final AlphaAnimation alphaShowAnimation = new AlphaAnimation(0,1);
        final long duration = 250;
        alphaShowAnimation.setDuration(duration);
        alphaShowAnimation.setAnimationListener(animationListener);
        // A visible label fades out over 250 ms and is moved in the fade-out's end callback, so
        // the jump is hidden. A hidden label is moved and faded in at once.
        if (mTvAddAudio.getVisibility() == VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateAddViewOffset(finalX);
                    mKeepVisibility = false;
                    mTvAddAudio.setAlpha(1);
                    mTvAddAudio.startAnimation(alphaShowAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mTvAddAudio.startAnimation(alphaAnimation);
        } else {
            updateAddViewOffset(finalX);
            mKeepVisibility = false;
            mTvAddAudio.setAlpha(1);
            mTvAddAudio.startAnimation(alphaShowAnimation);
        }
    }

    public void hideAddViewWithAnimation() {
        if (mTvAddAudio != null && mTvAddAudio.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Alpha is set to 0 so the label stays hidden after the animation. It is still
                    // VISIBLE, so updateAddViewVisibility will not re-show it.
                    mTvAddAudio.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mTvAddAudio.startAnimation(alphaAnimation);
        }
    }
}
