/*
 * A music-editing panel for a video editor. It inflates a layout that holds a shaft area, a
 * cut-music view, prompt texts, a row of five option buttons and a volume bar. Callers choose a
 * target with operateOrigin or operateAudio, which set mOperate, and changeView then enables or
 * dims the buttons and loads the bar from that target's volume. Button taps record mSelectIndex
 * and are forwarded to the OnMusicControllerListener, and setMusicOptionConfirm and
 * setMusicVolumeApplyAll later read mSelectIndex and mOperate to finish the action. The listener
 * also supplies the shaft views when the panel is shown, so it should be set before
 * setVisibility(VISIBLE).
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.OptionData;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.feature.music.OnMusicControllerListener;
import com.baidu.ugc.ui.module.PreviewMusicPlayer;
import com.baidu.ugc.ui.widget.MoveTextSeekBar;
import com.baidu.ugc.ui.widget.clip.CustomCutMusicView;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * mOperate, mSelectIndex and the held media objects are state shared by the public calls, the
 * button click handlers and the seek bar listener.
 */
public class SelectMusicView extends LinearLayout {
    //是否已操作
    public static final int IDLE = 0;
    /**
     * Values of mOperate: IDLE disables editing, ORIGIN targets a video clip's own sound, and
     * AUDIO targets the dubbing track.
     */
    public static final int ORIGIN = 1;
    public static final int AUDIO = 2;

    /**
     * Values accepted by setPromptText; any other value leaves the prompt text as it was.
     */
    public static final int K_NO_MUSIC = 0;
    public static final int K_MUSIC_NOT_SELECT = 1;
    public static final int K_SELECT_MUSIC = 2;

    /**
     * Values of mSelectIndex. They match the positions 0 to 4 that initViews passes to bindData,
     * so the add order of mOptionDatas and these constants must stay in step.
     */
    public static final int SELECT_VOLUME = 0;
    public static final int SELECT_SEGMENTATION = 1;
    public static final int SELECT_CLIP = 2;
    public static final int SELECT_CHANGE = 3;
    public static final int SELECT_DELETE = 4;

    private MultiMediaData mMulteMediaData;//原视频
    private AudioPlayData mAudioPlayData;//配音

    /**
     * Passed back unchanged in the origin volume callbacks; it is set only when operateOrigin
     * accepts a type 1 item.
     */
    private int mOriginIndex;//原视频的索引
    private int mOperate = IDLE;//原声和配音  -----最新操作
    private float mOriginVolume;//原视频音量

    private FrameLayout mVideoContainer;
    private RelativeLayout mMusicContainer;
    private LinearLayout mOptionsContainer;
    private TextView mTvPrompt;
    private TextView mTvUpdatePrompt;
    private TextView mTvDuration;
    private LinearLayout mOptionsVolume;
    private CustomCutMusicView mCustomCutMusicView;
    private List<OptionData> mOptionDatas = new ArrayList<>();//最下面 音量、分割、剪切、更改、删除
    /**
     * Defaults to 0, which is SELECT_VOLUME, until a button is tapped.
     */
    private int mSelectIndex;//最下面什么元素点击了
    private TextView mVolumeApplyAll;
    private MoveTextSeekBar mVolumeSeekBar;
    private TextView mVolumePercent;
    private TextView mVolumeText;

    private OptionViewHolder mSegmentation;
    private OptionViewHolder mVolumeHolder;
    private OptionViewHolder mClipHolder;
    private OptionViewHolder mChangeHolder;
    private OptionViewHolder mDeleteHolder;

    /**
     * Last start position reported by the cut view's slider.
     */
    private int mStartDuration;

    private OnMusicControllerListener mOnMusicListener;

    /**
     * Most outgoing calls are skipped while this is null, and initShaft adds no views without it.
     */
    public void setOnMusicListener(OnMusicControllerListener mOnMusicListener) {
        this.mOnMusicListener = mOnMusicListener;
    }

    /**
     * Each constructor runs init, so every view field is found and wired once construction
     * returns.
     */
    public SelectMusicView(Context context) {
        super(context);
        init();
    }

    public SelectMusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectMusicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * With isCloseMute true, it closes the volume bar, shows the music and option rows again and
     * resets the target to IDLE. It does this by passing null: operateOrigin(null, -1) fails its
     * type check and operateAudio(null) takes its null branch. With false, it only refreshes the
     * buttons for the current target.
     */
    public void dismissPanelWithMute(boolean isCloseMute, boolean isOrigin) {
        if (isCloseMute) {
            mOptionsVolume.setVisibility(View.GONE);//显示音量栏的view dismiss
            mMusicContainer.setVisibility(View.VISIBLE);
            mOptionsContainer.setVisibility(View.VISIBLE);
            if (isOrigin) {
                operateOrigin(null, -1);
            } else {
                operateAudio(null);
            }
        } else {
            changeView();
        }
    }

    //原视频操作 -- 视频进来 选择音量  显示他的音量
    public void operateOrigin(MultiMediaData multiMediaData, int index) {
        // Only items with type 1 count as an origin video; null or any other type drops to IDLE
        // and keeps the previous mMulteMediaData and index.
        if (multiMediaData != null && multiMediaData.type == 1) {
            mOperate = ORIGIN;
            mMulteMediaData = multiMediaData;
            this.mOriginVolume = multiMediaData.volume;
            this.mOriginIndex = index;
        } else {
            mOperate = IDLE;
        }
        changeView();
    }

    //配音的操作
    public void operateAudio(AudioPlayData audioData) {
        // A null track resets to IDLE but keeps the previous mAudioPlayData object.
        if (audioData == null) {
            mOperate = IDLE;
        } else {
            mOperate = AUDIO;
            this.mAudioPlayData = audioData;
        }
        changeView();
    }

    /**
     * changeView never touches the segmentation button, so its state comes only from here and
     * initViews; nothing is redrawn when the state already matches.
     */
    public synchronized void changeSegmentationState(boolean enable) {
        if (mSegmentation != null && mSegmentation.selectState != enable) {
            mSegmentation.selectState(enable);
        }
    }

    public void setPromptText(int musicState) {
        switch (musicState) {
            case K_NO_MUSIC:
                mTvPrompt.setText(getContext().getString(R.string.vlog_edit_audio_after_video));
                break;
            case K_MUSIC_NOT_SELECT:
                mTvPrompt.setText(getContext().getString(R.string.vlog_edit_audio_after_select));
                break;
            case K_SELECT_MUSIC:
                mTvPrompt.setText(getContext().getString(R.string.vlog_edit_audio_after_long_click));
                break;
            default:
                break;
        }
    }

    public View getUpdatePromptView() {
        return mTvUpdatePrompt;
    }

    /**
     * ORIGIN enables only the volume button, AUDIO enables volume, clip, change and delete, and
     * IDLE disables those four and locks the bar at 0. Progress is the volume times 100 cast to
     * int, so 0.755 gives 75. ORIGIN reads mMulteMediaData and AUDIO reads mAudioPlayData, so the
     * matching field must be non-null when mOperate is set.
     */
    private void changeView() {
        switch (mOperate) {
            case IDLE:
                mVolumeHolder.selectState(false);
                mClipHolder.selectState(false);
                mChangeHolder.selectState(false);
                mDeleteHolder.selectState(false);
                mVolumeSeekBar.setProgress(0);
                mVolumeSeekBar.setIsAllowSeek(false);
                mVolumeApplyAll.setEnabled(false);
                break;

            case ORIGIN:
                mVolumeHolder.selectState(true);
                mClipHolder.selectState(false);
                mChangeHolder.selectState(false);
                mDeleteHolder.selectState(false);
                mVolumeText.setText(R.string.video_origin_audio);
                mVolumeApplyAll.setText(R.string.vlog_edit_volume_apply_all_video);
                mVolumeSeekBar.setProgress((int) (mMulteMediaData.volume * 100));
                mVolumeSeekBar.setIsAllowSeek(true);
                mVolumeApplyAll.setEnabled(true);
                break;

            case AUDIO:
                mVolumeHolder.selectState(true);
                mClipHolder.selectState(true);
                mChangeHolder.selectState(true);
                mDeleteHolder.selectState(true);
                mVolumeText.setText(R.string.music_bg_audio);
                mVolumeApplyAll.setText(R.string.vlog_edit_volume_apply_all_audio);
                mVolumeSeekBar.setProgress((int) (mAudioPlayData.volume * 100));
                mVolumeSeekBar.setIsAllowSeek(true);
                mVolumeApplyAll.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the held track without redrawing; the next changeView, clip confirm or button tap
     * uses the new object.
     */
    public void updateAudioPlayData(AudioPlayData playData){
        mAudioPlayData = playData;
    }

    /**
     * Acts on the option last tapped. For clip with enable true, the window keeps its old length
     * but starts at the slider position, and its end is capped at realDuration, with the cut-off
     * part reported as overflowDuration. Example: start 1000, end 6000, slider 8000 and
     * realDuration 10000 give cutDuration 13000, so end becomes 10000, overflow 3000 and start
     * 8000.
     */
    public void setMusicOptionConfirm(boolean enable) {
        switch (mSelectIndex) {
            case SELECT_CLIP:
                int overflowDuration = 0;//裁切之后音乐长度超长的时间
                if (enable) {
                    int cutDuration = mCustomCutMusicView.getStartPos() + mAudioPlayData.end - mAudioPlayData.start;
                    if (cutDuration > mAudioPlayData.realDuration) {
                        mAudioPlayData.end = mAudioPlayData.realDuration;
                        overflowDuration = cutDuration - mAudioPlayData.realDuration;
                    } else {
                        mAudioPlayData.end = cutDuration;
                    }
                    // Start is written after end because the length computed above uses the old
                    // start.
                    mAudioPlayData.start = mCustomCutMusicView.getStartPos();
                }
                // This runs for cancel too, so the cut view closes and the listener gets the
                // unchanged track with overflow 0.
                mMusicContainer.setVisibility(VISIBLE);
                mCustomCutMusicView.setVisibility(GONE);
                mOptionsContainer.setVisibility(VISIBLE);
                mOptionsVolume.setVisibility(GONE);
                if (mOnMusicListener != null) {
                    mOnMusicListener.onMusicCliped(mAudioPlayData, enable, overflowDuration);
                }

                break;
            // Segmentation, change and delete have no confirm step here.
            case SELECT_SEGMENTATION:
                break;
            case SELECT_VOLUME:
                mMusicContainer.setVisibility(VISIBLE);
                mCustomCutMusicView.setVisibility(GONE);
                mOptionsContainer.setVisibility(VISIBLE);
                mOptionsVolume.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while the volume option is selected. For the origin it sends the bar's fraction,
     * progress over max, so 40 of 100 gives 0.4, together with the clip index. For the dubbing it
     * sends the track object, whose volume this method does not set.
     */
    public void setMusicVolumeApplyAll(boolean isAllowToAll) {
        float progress = 0;
        //只针对音量条
        if (mSelectIndex == SELECT_VOLUME) {
            if (mOperate == ORIGIN) {
                progress = mVolumeSeekBar.getProgress() * 1.0f / mVolumeSeekBar.getMax();
            } else if (mOperate == AUDIO) {
                progress = mVolumeSeekBar.getProgress() * 1.0f / mVolumeSeekBar.getMax();
            }

            if (mOnMusicListener != null) {
                if (mOperate == ORIGIN) {
                    mOnMusicListener.onOriginVolumeChanged(mOriginIndex, progress, isAllowToAll);
                } else if (mOperate == AUDIO) {
                    mOnMusicListener.onAudioVolumeChanged(mAudioPlayData, isAllowToAll);
                }
            }
        }
    }

    /**
     * Each call with VISIBLE asks the listener for the shaft views before the panel is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            initShaft();
        }
        super.setVisibility(visibility);
    }

    /**
     * Puts the listener's video shaft into the video container and attaches the audio shaft to it;
     * it does nothing without a listener.
     */
    public void initShaft(){
        if (mOnMusicListener != null) {
            VideoShaft view = mOnMusicListener.getVideoShaft();
            mVideoContainer.addView(view);
            view.addAudioShaftView(mOnMusicListener.getAudioShaft());
        }
    }

    /**
     * Order matters: views must be found before listeners bind to them, and applyData must fill
     * mOptionDatas before initViews reads its five entries by index.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_edit_music, this);

        findViews();
        bindListener();

        applyData();
        initViews();
    }

    private void findViews() {
        mMusicContainer = (RelativeLayout) findViewById(R.id.music_edit_container);
        mCustomCutMusicView = (CustomCutMusicView) findViewById(R.id.cut_music_view);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        mTvUpdatePrompt = (TextView) findViewById(R.id.tv_update_prompt);

        mOptionsContainer = (LinearLayout) findViewById(R.id.options_container);
        mOptionsVolume = (LinearLayout) findViewById(R.id.options_volume);
        mVolumeSeekBar = (MoveTextSeekBar) findViewById(R.id.ugc_video_bg_volume);
        mVolumePercent = (TextView) findViewById(R.id.volume_percent);
        mVolumeApplyAll = (TextView) findViewById(R.id.ugc_volume_apply_all);
        mVolumeText = (TextView) findViewById(R.id.ugc_video_bg_volume_text);
        mTvPrompt = (TextView) findViewById(R.id.tv_prompt);
        mTvDuration = (TextView)findViewById(R.id.tv_duration);
    }

    private void bindListener() {
        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label updates even with no listener or while IDLE; only the slide callbacks
                // depend on the target.
                mVolumePercent.setText(progress + "%");
                if (mOnMusicListener == null) {
                    return;
                }
                // Live slides send integer progress, while setMusicVolumeApplyAll sends a 0 to 1
                // fraction for the origin.
                if (mOperate == ORIGIN) {
                    mOnMusicListener.onOriginVolumeSlide(mOriginIndex, progress);
                } else if (mOperate == AUDIO) {
                    mOnMusicListener.onAudioVolumeSlide(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mCustomCutMusicView.setOnMusicSliderSlideListener(new CustomCutMusicView.OnMusicSliderSlideListener() {
            @Override
            public void onSlide(int start) {
                // Stored as well as forwarded, though the clip confirm reads the start from the
                // cut view directly.
                mStartDuration = start;
                if( mOnMusicListener != null){
                    mOnMusicListener.onSlide(start);
                }
            }
        });

        mVolumeApplyAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears this tap only when volume is the selected option.
                setMusicVolumeApplyAll(true);
            }
        });

        mMusicContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMusicListener != null) {
                    mOnMusicListener.onClick(v);
                }
            }
        });

        mOptionsVolume.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                //不做操作  仅仅是为了 表面 事件被点击过
            }
        });
    }

    /**
     * The add order fixes the positions 0 to 4 that initViews and the click switch rely on.
     */
    private void applyData() {
        mOptionDatas.add(new OptionData(R.drawable.icon_option_music_volume, getContext().getString(R.string.ugc_edit_text_option_music_volume)));
        mOptionDatas.add(new OptionData(R.drawable.icon_option_segmentation, getContext().getString(R.string.ugc_edit_text_option_music_segmentation)));
        mOptionDatas.add(new OptionData(R.drawable.icon_option_music_clip, getContext().getString(R.string.ugc_edit_text_option_music_clip)));
        mOptionDatas.add(new OptionData(R.drawable.icon_option_music_change, getContext().getString(R.string.ugc_edit_text_option_music_change)));
        mOptionDatas.add(new OptionData(R.drawable.icon_option_delete, getContext().getString(R.string.ugc_edit_text_option_music_delete)));
    }

    /**
     * Each holder inflates its own copy of the item layout. Segmentation starts dimmed, while the
     * other four keep selectState false, and so ignore taps, until changeView runs.
     */
    private void initViews() {
        mVolumeHolder = new OptionViewHolder(R.layout.item_video_edit_clip);
        mSegmentation = new OptionViewHolder(R.layout.item_video_edit_clip);
        mClipHolder = new OptionViewHolder(R.layout.item_video_edit_clip);
        mChangeHolder = new OptionViewHolder(R.layout.item_video_edit_clip);
        mDeleteHolder = new OptionViewHolder(R.layout.item_video_edit_clip);

        mVolumeHolder.bindData(mOptionDatas.get(0), 0);
        mSegmentation.bindData(mOptionDatas.get(1), 1);
        mClipHolder.bindData(mOptionDatas.get(2), 2);
        mChangeHolder.bindData(mOptionDatas.get(3), 3);
        mDeleteHolder.bindData(mOptionDatas.get(4), 4);

        mOptionsContainer.addView(mVolumeHolder.getRootView());
        mOptionsContainer.addView(mSegmentation.getRootView());
        mOptionsContainer.addView(mClipHolder.getRootView());
        mOptionsContainer.addView(mChangeHolder.getRootView());
        mOptionsContainer.addView(mDeleteHolder.getRootView());

        // Starting bar value before any target is chosen.
        mVolumeSeekBar.setProgress(50);
        mSegmentation.selectState(false);
    }

    /**
     * Returns null when no listener is set.
     */
    private PreviewMusicPlayer getPreviewMusicPlayer() {
        return mOnMusicListener != null ? mOnMusicListener.getPreviewMusicPlayer() : null;
    }

    /**
     * Swaps the music row for the cut view loaded with this track; setMusicOptionConfirm swaps
     * them back.
     */
    public void setCutViewMusicInfo(AudioPlayData playData){
        mCustomCutMusicView.setMusicInfo(playData);
        mMusicContainer.setVisibility(GONE);
        mCustomCutMusicView.setVisibility(VISIBLE);
        mClipHolder.selectState(true);
    }

    /**
     * 设置主视频当前播放的时间
     */
    public void setCurrentTime(long time) {
        String dur = UIUtils.convertMilliSecondsToDuration(time);
        mTvDuration.setText(dur);

    }
    /**
     * 设置裁剪视图中音乐当前播放的位置
     */
    public void setCurrentPlayMusicPosition(int position){
        if(mCustomCutMusicView != null){
            mCustomCutMusicView.currentPlayMusicPosition(position);
        }

    }

    /**
     * One option button: an icon and label whose selectState gates its click handler and sets its
     * opacity.
     */
    class OptionViewHolder {

        View mRootView;
        ImageView mIvCover;
        TextView mTvName;
        boolean selectState;

        public OptionViewHolder(int res) {
            // It is inflated with no parent, so layout attributes on the item's root are not
            // applied, and addView gives it the container's default params.
            mRootView = LayoutInflater.from(getContext()).inflate(res, null);
            mIvCover = (ImageView) mRootView.findViewById(R.id.iv_effect);
            mTvName = (TextView) mRootView.findViewById(R.id.tv_name);
        }

        public void bindData(OptionData data, final int positon) {
            mIvCover.setImageResource(data.imgRes);
            mTvName.setText(data.name);

            mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled button swallows the tap without changing mSelectIndex.
                    if (!selectState) {
                        return;
                    }
                    // positon is the index given at bind time, not the current selection.
                    switch (positon) {
                        case 0:
                            mSelectIndex = SELECT_VOLUME;
                            mOptionsContainer.setVisibility(GONE);
                            mOptionsVolume.setVisibility(VISIBLE);
                            // The bar is reloaded from the target's volume each time the volume
                            // panel opens.
                            if (mOperate == ORIGIN) {
                                mVolumeSeekBar.setProgress((int) (mMulteMediaData.volume * 100));
                                if (mOnMusicListener != null) {
                                    mOnMusicListener.onOriginVolumeClicked();
                                }
                            } else if (mOperate == AUDIO) {
                                mVolumeSeekBar.setProgress((int) (mAudioPlayData.volume * 100));
                                if (mOnMusicListener != null) {
                                    mOnMusicListener.onAudioVolumeClicked();
                                }
                            }
                            break;
                        case 1:
                            mSelectIndex = SELECT_SEGMENTATION;
                            if (mOnMusicListener != null) {
                                mOnMusicListener.onSegmentationClick();
                            }
                            break;
                        case 2:
                            mSelectIndex = SELECT_CLIP;
                            //打开裁剪编辑配音界面
                            if( mOnMusicListener != null){
                                mOnMusicListener.onClipClicked();
                            }
                            break;
                        case 3:
                            mSelectIndex = SELECT_CHANGE;
                            if (mOnMusicListener != null) {
                                mOnMusicListener.onChangeClicked(mAudioPlayData);
                            }
                            break;
                        case 4:
                            mSelectIndex = SELECT_DELETE;
                            if (mOnMusicListener != null) {
                                mOnMusicListener.onDeleteClicked(mAudioPlayData);
                            }
                            break;
                        default:
                            break;

                    }
                }
            });
        }

        /**
         * Disabled buttons are drawn at one third opacity.
         */
        public void selectState(boolean enable) {
            selectState = enable;
            if (enable) {
                mRootView.setAlpha(1.0f);
            } else {
                mRootView.setAlpha(0.33f);
            }
        }

        public View getRootView() {
            return mRootView;
        }
    }
}
