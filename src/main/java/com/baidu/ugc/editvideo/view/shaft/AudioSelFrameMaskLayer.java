/*
 * Overlay for a media clip on the timeline that shows the clip's duration. For clips whose
 * MultiMediaData type is 1 it also shows a percentage label and a volume bar whose height is the
 * volume fraction of 48dp. setMultiMediaData stores the clip and draws its time and volume, and
 * setSelected toggles the time label, the mask and the volume widgets. updateVolume redraws at
 * once, while upDateVolumeWithAnimation tweens the bar and slides the tiled volume pattern across.
 * Each volume path checks limitImageVolume first, so for null data or any other type only the time
 * and mask respond.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;

public class AudioSelFrameMaskLayer extends FrameLayout {

    /**
     * Null until setMultiMediaData; while it is null, every volume update is skipped.
     */
    private MultiMediaData mData;
    private TextView mTvVolume;
    private TextView mTvTime;
    private View mVideoVolumeProgress;
    private View mVideoSelectVolumeProgress;
    private View mVideoSelectMask;

    /**
     * Full bar height in pixels, 48dp converted in findViews; a volume of 1 fills it.
     */
    private float mImageHeight;

    /**
     * Last volume drawn, used as the start value of the next animated update.
     */
    private float mVolume;

    public AudioSelFrameMaskLayer(Context context) {
        this(context, null);
    }

    public AudioSelFrameMaskLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSelFrameMaskLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_audio_sel_frame_mack_layer, this);

        findViews();
    }

    private void findViews() {

        mVideoSelectMask = findViewById(R.id.video_select_mask);

        mVideoVolumeProgress = findViewById(R.id.video_volume_process_view);
        mVideoSelectVolumeProgress = findViewById(R.id.video_select_volume_process_view);

        mTvVolume = (TextView) findViewById(R.id.tv_volume);
        mTvTime = (TextView) findViewById(R.id.tv_time);

        mImageHeight = UIUtils.dip2px(getContext(), 48);

        mVideoSelectVolumeProgress.setBackground(generateVolumeProcessBg());

        // Runs before any data is set, so it only hides the time and mask and then returns at the
        // volume check.
        setSelected(false);
    }

    public void setMultiMediaData(MultiMediaData data) {
        if (data == null) {
            return;
        }

        mData = data;

        // Duration is end minus start, divided by 1000 and truncated to int before formatting.
        setTime((int) ((data.end - data.start) / 1000));

        // Clips that may not adjust volume hide all volume widgets and keep mVolume unchanged.
        if (limitImageVolume()) {
            mTvVolume.setVisibility(View.INVISIBLE);
            mVideoVolumeProgress.setVisibility(View.INVISIBLE);
            mVideoSelectVolumeProgress.setVisibility(View.INVISIBLE);
            return;
        }

        updateVolume(data.volume);
    }

    /**
     * Draws the new level at once without animation; ignored for clips whose type is not 1.
     */
    public void updateVolume(float volume) {

        if (limitImageVolume()) {
            return;
        }

        mVolume = volume;
        setVolumeBgHeight(volume);
    }

    /**
     * Overrides setSelected to switch the overlay. Selecting makes the layer clickable and shows
     * the time and mask; deselecting reverses this. Volume widgets follow only for type 1 clips,
     * and selecting also rebuilds the tiled pattern with a new bitmap.
     */
    @Override
    public void setSelected(boolean selected) {

        if (selected) {

            setClickable(true);
            mTvTime.setVisibility(View.VISIBLE);
            mVideoSelectMask.setVisibility(View.VISIBLE);
            if (limitImageVolume()) {
                return;
            }
            mTvVolume.setVisibility(View.VISIBLE);
            mVideoSelectVolumeProgress.setVisibility(View.VISIBLE);
            mVideoSelectVolumeProgress.setBackground(generateVolumeProcessBg());
            mVideoVolumeProgress.setBackground(getResources()
                    .getDrawable(R.drawable.bg_video_volume_select));
        } else {
            setClickable(false);
            mTvTime.setVisibility(View.INVISIBLE);
            mVideoSelectMask.setVisibility(View.INVISIBLE);
            if (limitImageVolume()) {
                return;
            }
            mTvVolume.setVisibility(View.INVISIBLE);
            mVideoSelectVolumeProgress.setVisibility(View.INVISIBLE);
            mVideoVolumeProgress.setBackground(getResources().getDrawable(
                    R.drawable.bg_video_volume_unselect));

        }
    }

    /**
     * 更新音量
     * 
     * @param volume
     */
    public void upDateVolumeWithAnimation(float volume) {

        // The tween starts from the last drawn volume in mVolume, so that value is read before
        // mVolume is replaced.
        if (limitImageVolume()) {
            return;
        }

        float preVolume = mVolume;
        mVolume = volume;

        // Distance the tiled pattern slides to the right.
        int translationX = UIUtils.dip2px(getContext(), 30);// 30dp

        // 动画1
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(preVolume, volume);
        // Over 250ms each animated value resizes both bars and rewrites the label through
        // setVolumeBgHeight.
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float volume = (Float) animation.getAnimatedValue();
                setVolumeBgHeight(volume);
            }
        });

        // 动画2
        AnimationSet volumeUpdateAnimation = new AnimationSet(false);
        // Slides the pattern 30dp right over 1200ms after a 300ms delay; the pattern is shown when
        // the slide starts and hidden when it ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, translationX, 0, 0);
        translateAnimation.setDuration(1200);
        translateAnimation.setStartOffset(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mVideoSelectVolumeProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoSelectVolumeProgress.setVisibility(View.INVISIBLE);
            }
        });

        // Fades the pattern in over the first 300ms of the slide, using the same start offset.
        AlphaAnimation aInAnimation = new AlphaAnimation(0f, 1f);
        aInAnimation.setDuration(300);
        aInAnimation.setStartOffset(300);

        AlphaAnimation aOutAnimation = new AlphaAnimation(1f, 0f);
        aOutAnimation.setDuration(300);
        aOutAnimation.setStartOffset(1200);

        volumeUpdateAnimation.addAnimation(translateAnimation);
        volumeUpdateAnimation.addAnimation(aInAnimation);

        // The bar tween runs at once and lasts 250ms, while the pattern waits 300ms, so the level
        // settles before the pattern starts sliding.
        valueAnimator.start();

        mVideoSelectVolumeProgress.startAnimation(volumeUpdateAnimation);

    }

    private void setTime(long time) {
        mTvTime.setText(TimeUtil.timeStamp2MinSecond(time));
    }

    /**
     * Decodes the tile image, scales it by the screen density and wraps it in a drawable that
     * repeats in both directions, so the tile keeps its look at any view size. Each call builds a
     * new bitmap.
     */
    @SuppressWarnings("deprecation")
    private BitmapDrawable generateVolumeProcessBg() {

        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.audio_volume_bg);

        float densityScale = UIUtils.getDensity(getContext());// 适配分辨率
        Matrix matrix = new Matrix();
        matrix.postScale(densityScale, densityScale);
        Bitmap bitmap = Bitmap.createBitmap(background, 0, 0, background.getWidth(),
                background.getHeight(), matrix, true);

        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return bd;
    }

    /**
     * 设置音量值
     * 
     * @param volume
     */
    private void setVolumeBgHeight(float volume) {
        // Both bars share one height, the volume fraction of mImageHeight: at density 2 the full
        // height is 96px, and volume 0.5 gives 48px. The label truncates to a whole percent.
        mTvVolume.setText((int) (volume * 100) + "%音量");
        ViewGroup.LayoutParams params = mVideoVolumeProgress.getLayoutParams();

        int hiehgt = (int) (mImageHeight * volume);

        ViewGroup.LayoutParams selectParams = mVideoSelectVolumeProgress.getLayoutParams();

        params.height = selectParams.height = hiehgt;

        mVideoVolumeProgress.setLayoutParams(params);
        mVideoSelectVolumeProgress.setLayoutParams(selectParams);

    }

    /**
     * 仅 type 为 1 的 MultiMediaData 可调节音量
     * 
     * @return
     */
    private boolean limitImageVolume() {
        // Null data counts as limited, which is why volume methods have no effect before
        // setMultiMediaData.
        return mData == null || mData.type != 1;
    }
}
