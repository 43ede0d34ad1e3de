/*
 * Draws the music track as a purple strip whose width comes from the track duration via
 * time2Width. The strip has three looks: muted, unselected with the track name centred, or
 * selected with a volume percentage, the duration, a tiled volume pattern and a purple cover over
 * the part above the volume level. generateAudioFrequency must be called first to size the strip
 * and store the AudioPlayData. After that, updateSelectedStatus, setIsMute followed by a rebind,
 * and setVolumeValue change the look. leftOffset and rightOffset report the visible span from the
 * scroll position and the display width.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;

/**
 * 
 * @ClassName: AudioFrequencyContainer
 * @Description: 音乐容器
 */
public class AudioFrequencyContainer extends FrameContainer {

    /**
     * Width in dp of one volume tile; initView converts it to pixels in mImageWidth.
     */
    protected static final int UNIT_IMAGE_WIDTH = 30;

    private TextView mVolumeTitle;
    private TextView mVolumeTime;
    private LinearLayout mVolumeProcess;

    private View mSelectedBorder;

    private AudioPlayData mMusicData;
    /**
     * generateAudioFrequency sets both mMaxWidth and mDisplayWidth to the duration width;
     * rightOffset adds mDisplayWidth to the scroll offset.
     */
    private int mMaxWidth;
    private int mDisplayWidth;
    private boolean isSelected = false;
    private View mPurpleBg;
    private long totalDuration = 0;
    private boolean mIsMuted = false;
    private FrameLayout mRootView;

    @Override
    public void generateFrame(MultiMediaData data) {

    }

    public AudioFrequencyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioFrequencyContainer(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this container and hides the selected-only views, so a new
     * container shows only the title until data is bound.
     */
    private void initView() {
        mImageHeight = UNIT_TIME_WIDTH;
        mImageWidth = UIUtils.dip2px(getContext(), UNIT_IMAGE_WIDTH);
        inflate(getContext(), R.layout.layout_audio_frequency, this);
        mRootView = (FrameLayout) findViewById(R.id.audio_frequency_root);
        mVolumeTitle = (TextView) findViewById(R.id.audio_volume_title);
        mVolumeTime = (TextView) findViewById(R.id.audio_volume_time);
        mVolumeProcess = (LinearLayout) findViewById(R.id.audio_volume_process_container);
        mSelectedBorder = findViewById(R.id.audio_frequency_selected);
        mPurpleBg = findViewById(R.id.purple_bg);
        mVolumeProcess.setVisibility(GONE);
        mPurpleBg.setVisibility(GONE);
        mSelectedBorder.setVisibility(GONE);
    }

    /**
     * Calls getLayoutParams(), so the container must already have layout params, for example from
     * being added to a parent, or this throws a NullPointerException. bindData runs before the
     * size update, and invalidate then redraws.
     */
    public void generateAudioFrequency(long totalDuration, AudioPlayData musicData) {
        this.totalDuration = totalDuration;
        int durationWidth = time2Width(totalDuration);
        mMusicData = musicData;
        mMaxWidth = durationWidth;
        mDisplayWidth = mMaxWidth;
        generateVolumeProcessBg(mDisplayWidth);
        bindData();
        getLayoutParams().width = mDisplayWidth;
        getLayoutParams().height = mImageHeight;
        invalidate();
    }

    /**
     * Does nothing until generateAudioFrequency has stored music data. Mute wins over selection: a
     * muted track always gets the mute background and text, whatever isSelected is.
     */
    public void bindData() {
        if (mMusicData == null) {
            return;
        }

        if (!mIsMuted) {
            mRootView.setBackground(getResources().getDrawable(R.drawable.bg_corner_audio_purple));
            if (!isSelected) {
                mVolumeTitle.setText(mMusicData.audioName);
                mVolumeProcess.setVisibility(GONE);
                mPurpleBg.setVisibility(GONE);
                mVolumeTime.setVisibility(GONE);
                mSelectedBorder.setVisibility(GONE);
                FrameLayout.LayoutParams titleLp = (FrameLayout.LayoutParams) mVolumeTitle
                        .getLayoutParams();
                titleLp.height = mImageHeight;
                mVolumeTitle.setLayoutParams(titleLp);
                mVolumeTitle.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                mVolumeProcess.setVisibility(VISIBLE);
                // Volume is read as a 0..1 fraction: with mImageHeight 100 and volume 0.6, the
                // level is 60px and the purple cover above it is 40px.
                int height = (int) (mImageHeight * mMusicData.volume);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPurpleBg
                        .getLayoutParams();
                layoutParams.height = mImageHeight - height;
                mPurpleBg.setLayoutParams(layoutParams);
                mPurpleBg.setVisibility(VISIBLE);

                // Truncates to a whole percent, so 0.456 shows 45%.
                int tem = (int) (mMusicData.volume * 100);
                mVolumeTitle.setText(tem + "%音量");
                mVolumeTitle.setGravity(Gravity.TOP);
                FrameLayout.LayoutParams titleLp = (FrameLayout.LayoutParams) mVolumeTitle
                        .getLayoutParams();
                titleLp.height = mImageHeight / 2;
                mVolumeTitle.setLayoutParams(titleLp);

                // totalDuration is divided by 1000 before TimeUtil formats it.
                mVolumeTime.setText(TimeUtil.timeStamp2MinSecond(totalDuration / 1000));
                mVolumeTime.setGravity(Gravity.BOTTOM);
                mVolumeTime.setVisibility(VISIBLE);

                mSelectedBorder.setVisibility(VISIBLE);

            }
        } else {
            mRootView.setBackground(getResources().getDrawable(R.drawable.bg_corner_mute_purple));
            mVolumeProcess.setVisibility(GONE);
            mPurpleBg.setVisibility(GONE);
            mVolumeTime.setVisibility(GONE);
            mSelectedBorder.setVisibility(GONE);
            FrameLayout.LayoutParams titleLp = (FrameLayout.LayoutParams) mVolumeTitle
                    .getLayoutParams();
            titleLp.height = mImageHeight;
            mVolumeTitle.setLayoutParams(titleLp);
            mVolumeTitle.setGravity(Gravity.CENTER_VERTICAL);
            mVolumeTitle.setText(getResources().getString(R.string.audio_all_mute));
        }

    }

    /**
     * Fills the strip with full tiles of mImageWidth plus one narrower tile for the remainder:
     * width 100 with 30px tiles gives three 30px tiles and one 10px tile. Tiles are appended to
     * whatever the strip already holds.
     */
    public void generateVolumeProcessBg(int width) {
        int unitCount = width / mImageWidth;
        int leftWidth = width % mImageWidth;
        for (int i = 0; i < unitCount; i++) {
            int w = mImageWidth;
            int h = mImageHeight;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mVolumeProcess.addView(imageView, new LinearLayout.LayoutParams(w, h));
            imageView.setBackground(getResources().getDrawable(R.drawable.audio_volume_bg));
        }
        if (leftWidth > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mVolumeProcess.addView(imageView, new LinearLayout.LayoutParams(leftWidth, mImageHeight));
            imageView.setBackground(getResources().getDrawable(R.drawable.audio_volume_bg));
        }
    }

    /**
     * Stores the flag and rebinds at once, which is also when a pending setIsMute change shows.
     */
    public void updateSelectedStatus(boolean isChecked) {
        isSelected = isChecked;
        bindData();
    }

    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public int leftOffset() {
        // The left edge is the container's own horizontal scroll offset.
        return getScrollX();
    }

    @Override
    public int rightOffset() {
        return (leftOffset() + mDisplayWidth);
    }

    /**
     * Takes a whole percent from 0 to 100 and updates only the title and the purple cover: with
     * mImageHeight 100 and vol 45, the cover is 55px. mMusicData.volume is not changed, so the
     * next bindData redraws from the stored volume.
     */
    public void setVolumeValue(int vol) {
        mVolumeTitle.setText(vol + "%音量");
        int height = mImageHeight * vol / 100;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPurpleBg
                .getLayoutParams();
        layoutParams.height = mImageHeight - height;
        mPurpleBg.setLayoutParams(layoutParams);
    }

    /**
     * Only records the flag; the view changes on the next bindData call.
     */
    public void setIsMute(boolean isMuted) {
        mIsMuted = isMuted;
    }
}
