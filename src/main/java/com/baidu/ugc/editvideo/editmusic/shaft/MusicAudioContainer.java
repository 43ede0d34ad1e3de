/*
 * Shows a music clip on the time track with its name, duration, volume text and two volume bars,
 * whose height scales with volume. Selection and mute decide which of these views are visible:
 * selected shows the volume and duration text over a tiled bar, unselected shows the name over a
 * plain bar, and muted hides all five. applyData, which the base class calls after each resize,
 * refreshes the bar height, the texts and the visibility. Volume changes write into the shared
 * AudioPlayData, with or without an animation.
 */
package com.baidu.ugc.editvideo.editmusic.shaft;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;

/**
 * 音乐音频容器
 */
public class MusicAudioContainer extends BaseMusicAudioContainer {

    /**
     * These fields have no initializers, because initView runs from the superclass constructor
     * before this class's initializers would run, and an initializer would overwrite what initView
     * assigned.
     */
    private View mVolumeProcess, mVolumeSelectProcess;
    private TextView mTvName, mTvVolume, mTvDuration;
    private int mImageHeight;
    private boolean mIsSelected = false;
    public MusicAudioContainer(@NonNull Context context) {
        super(context);
    }

    public MusicAudioContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicAudioContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_music_audio_container, this);
        mTvName = mRootView.findViewById(R.id.tv_name);
        mTvVolume = mRootView.findViewById(R.id.tv_volume);
        mTvDuration = mRootView.findViewById(R.id.tv_duration);
        mVolumeProcess = findViewById(R.id.audio_volume_process_view);
        mVolumeSelectProcess = findViewById(R.id.audio_select_volume_process_view);
        // A volume of 1 makes the bars as tall as one second of track width.
        mImageHeight = UNIT_TIME_WIDTH;
    }

    @Override
    void applyData() {
        if (mAudioPlayData != null) {
            setVolumeBgHeight(mAudioPlayData.volume);
            // Reapplies the visibility for the current selection after new data, unless muted.
            if (!mIsMuted) {
                setSelected(mIsSelected);
            }
            mTvName.setText(mAudioPlayData.audioName);
            // The duration goes in as whole seconds; integer division drops the rest, so 61500 ms
            // becomes 61.
            mTvDuration.setText(TimeUtil.timeStamp2MinSecond((mAudioPlayData.end - mAudioPlayData.start) /1000));
            // The percentage is truncated, so a volume of 0.756 shows 75.
            mTvVolume.setText(((int)(mAudioPlayData.volume*100)) + "%音量");
        }
    }

    @Override
    void updateMuteState(boolean isMute) {
        // Repeating the current state does nothing; unmuting brings back the views for the stored
        // selection through setSelected.
        if (mIsMuted == isMute) {
            return;
        }
        mIsMuted = isMute;
        if (!mIsMuted) {
            setSelected(mIsSelected);
        } else {
            mTvVolume.setVisibility(INVISIBLE);
            mTvDuration.setVisibility(INVISIBLE);
            mVolumeProcess.setVisibility(INVISIBLE);
            mVolumeSelectProcess.setVisibility(INVISIBLE);
            mTvName.setVisibility(INVISIBLE);
        }
    }
    /**
     * Decodes the volume texture, scales it by screen density and tiles it in both directions, so
     * the pattern keeps its dp size on any screen.
     */
    public BitmapDrawable generateVolumeProcessBg() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_volume_bg);
        float screenDensity = UIUtils.getDensity(getContext());
        Matrix matrix = new Matrix();
        matrix.postScale(screenDensity, screenDensity);
        Bitmap resizeBmp =Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resizeBmp);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return bitmapDrawable;
    }

    @Override
    public void setSelected(boolean selected) {
        // The selection is stored even while muted, so updateMuteState and applyData can restore
        // it later.
        mIsSelected = selected;
        if (selected) {
            mTvVolume.setVisibility(VISIBLE);
            mTvDuration.setVisibility(VISIBLE);
            mVolumeProcess.setVisibility(INVISIBLE);
            mVolumeSelectProcess.setVisibility(VISIBLE);
            // A new tiled background is decoded and scaled on each selection.
            mVolumeSelectProcess.setBackground(generateVolumeProcessBg());
            mTvName.setVisibility(INVISIBLE);
        } else {
            mTvVolume.setVisibility(INVISIBLE);
            mTvDuration.setVisibility(INVISIBLE);
            mVolumeProcess.setVisibility(VISIBLE);
            mVolumeSelectProcess.setVisibility(INVISIBLE);
            mTvName.setVisibility(VISIBLE);
        }
    }
    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    public void updateVolume(float volume) {
        if (mAudioPlayData == null) {
            return;
        }
        mAudioPlayData.volume = volume;
        setVolumeBgHeight(volume);
    }

   /**
    * The new volume is written to the data at once, while the bar heights ease from the old value
    * to the new one over 250 ms.
    */
   public void upDateVolumeWithAnimation(float volume) {
        if (mAudioPlayData == null) {
            return;
        }
       final float lastVolume = mAudioPlayData.volume;
       mAudioPlayData.volume = volume;
       int translateWith = UIUtils.dip2px(mContext, 30);
       ValueAnimator animator = ValueAnimator.ofFloat(lastVolume, volume);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                setVolumeBgHeight(v);
            }
        });
        // With a 300 ms step, the select bar slides 30dp to the right from 300 ms to 1500 ms and
        // fades in from 300 ms to 600 ms.
        int delta = 300;
        // Passing false lets each child animation keep its own interpolator rather than sharing
        // the set's.
        AnimationSet animSet = new AnimationSet(false);
        TranslateAnimation translateAnim = new TranslateAnimation(0, translateWith, 0, 0);
        translateAnim.setDuration(delta * 4);
        translateAnim.setStartOffset(delta);
        // The select bar is shown only while the slide runs and is hidden again when it ends.
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mVolumeSelectProcess.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVolumeSelectProcess.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AlphaAnimation alp1 = new AlphaAnimation(0, 1);
        alp1.setDuration(delta);
        alp1.setStartOffset(delta);

        AlphaAnimation alp2 = new AlphaAnimation(1, 0);
        alp2.setDuration(delta);
        alp2.setStartOffset(delta * 4);

        animSet.addAnimation(translateAnim);
        animSet.addAnimation(alp1);

        animator.start();

        mVolumeSelectProcess.startAnimation(animSet);

    }

    /**
     * Also rewrites the volume text, so each animation frame updates the percentage along with the
     * bar height.
     */
    public void setVolumeBgHeight(float volume) {
        mTvVolume.setText(((int)(volume*100)) + "%音量");
        ViewGroup.LayoutParams params1 = mVolumeProcess.getLayoutParams();
        ViewGroup.LayoutParams params2 = mVolumeSelectProcess.getLayoutParams();
        // Both bars get the same height, for example 0.5 × 96 px = 48 px.
        params1.height = params2.height = (int) (mImageHeight * volume);
        mVolumeProcess.setLayoutParams(params1);
        mVolumeSelectProcess.setLayoutParams(params2);
    }


}
