/*
 * Runs a record-alongside screen in which the user films next to a downloaded template video,
 * whose length caps the recording. dataLoad reads the intent extras and starts the download. On
 * the first successful download the module takes the template's audio as music, builds a
 * VideoFollowData, hands it to the record manager and creates a presenter that swaps the
 * small-window content at the exchange time. Record-button clicks call startRecord or stopRecord.
 * The inherited callbacks onStartSuccess, onStopSuccess and onProgress then update the progress
 * bar, the segment list and the presenter. The isStartSuccess and isStopSuccess flags make each
 * start wait for the previous stop to complete, and each stop wait for the previous start.
 */
package com.baidu.ugc.ui.module.shoot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.record.OnRecordingStatusChangeObserver;
import com.baidu.ugc.record.contract.TogetherRecordContract;
import com.baidu.ugc.record.presenter.TogetherRecordPresenter;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ui.widget.VertRecordProgressBar;
import com.baidu.ugc.ui.widget.VerticalTextView;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.MediaInfoUtil;
import com.baidu.ugc.utils.MusicPlayManager;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VideoUtils;

import common.video.DownloadCallback2;
import common.video.VideoDownloader;
import common.network.download.DownloadTask;

/**
 * 模版视频的时长决定了拍摄的时长
 */
public class VideoTogetherShootRecordModule extends FollowRecordModule implements View.OnClickListener, TogetherRecordContract.View {

    /**
     * Created only after the template download succeeds, so it is null before then; each use
     * checks it for null.
     */
    private TogetherRecordPresenter mTogetherRecordPresenter;

    /**
     * True only when the "mute" extra equals 1. An absent key reads as 0, which means not muted.
     */
    private boolean mMute;

    /**
     * These three pieces of hint text are shown stacked in vertical views after the download;
     * initViews colours the middle piece red.
     */
    private String mToastFrontTxt;
    private String mToastMiddleTxt;
    private String mToastLastTxt;

    /**
     * Held in milliseconds: the "exchange_time" extra is in seconds, so 5 becomes 5000. The value
     * is passed to the presenter's setChangeSmallWindow.
     */
    private long mExchangeTime;

    /**
     * URL of the template video, downloaded by dataLoad.
     */
    private String mVideoUrl;

    /**
     * initViews must run before initListener, because the listener code attaches to the progress
     * bar that initViews looks up.
     */
    public VideoTogetherShootRecordModule(VideoShootingActivity act){
        super(act);
        mFollowType = "1";
        initViews();
        initListener();
    }

    /**
     * If the intent or its "data_key" bundle is missing, the activity is finished and no field is
     * set, so all fields keep their defaults.
     */
    private void initQueryArguments(Intent intent) {
        if (intent == null) {
            mActivity.getActivity().finish();
            return;
        }
        Bundle bundle = intent.getBundleExtra("data_key");
        if (bundle == null) {
            mActivity.getActivity().finish();
            return;
        }

        mMute = bundle.getInt("mute") == 1;

        mToastFrontTxt = bundle.getString("toast_front");
        mToastMiddleTxt = bundle.getString("toast_middle");
        mToastLastTxt = bundle.getString("toast_last");

        mExchangeTime = bundle.getInt("exchange_time") * 1000;

        mVideoUrl = bundle.getString("video_url");
    }

    private void initViews() {
        mTvRecordTimer.setVisibility(View.VISIBLE);
        mStartBtn.setRecordButtonImageResource(R.drawable.ugc_capture_record_pause_checked);

        // The extra layout is inflated into mViewExtcontainer. The later findViewById calls search
        // that container for the hint views.
        LayoutInflater.from(mActivity).inflate(R.layout.layout_together_shoot, this.mViewExtcontainer);

        mRecordProgressBar = (VertRecordProgressBar) mActivity.findViewById(R.id.ugc_capture_record_progress_bar);

        // These starting limits are 0 and 60 seconds. setFollowRecord later replaces the maximum
        // with the template's length.
        mRecordProgressBar.setMinDuration(getMinDuration());
        mRecordProgressBar.setMaxDuration(getMaxDuration());

        mTogetherShootToastLayout = (LinearLayout) mViewExtcontainer.findViewById(R.id.shoot_toast_layout);
        mTogetherShootToastFrontView = (VerticalTextView) mViewExtcontainer.findViewById(R.id.shoot_toast_front_txt);
        mTogetherShootToastFrontView.setTextSize(14);
        mTogetherShootToastMiddleView = (VerticalTextView) mViewExtcontainer.findViewById(R.id.shoot_toast_middle_txt);
        mTogetherShootToastMiddleView.setTextSize(14);
        mTogetherShootToastMiddleView.setTextColor(mActivity.getActivity().getResources().getColor(R.color.custom_dialog_bg_btn_red_normal));
        mTogetherShootToastLastView = (VerticalTextView) mViewExtcontainer.findViewById(R.id.shoot_toast_last_txt);
        mTogetherShootToastLastView.setTextSize(14);
    }

    private void initListener() {
        // When the progress bar reaches its maximum, onFinish calls stopRecord, so recording ends
        // at the template's length.
        mRecordProgressBar.setOnProgressListener(new VertRecordProgressBar.OnProgressListener() {

            @Override
            public void onProgress(float time) {
                updateRecordStatus();
            }

            @Override
            public void onFinish() {
                stopRecord();
            }
        });
        mDialogCancelBtn.setOnClickListener(this);
        mDialogOKBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mAlbumBtn.setOnClickListener(this);
        mStickerBtn.setOnClickListener(this);
        mBeautyBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // The label shows the progress bar's total recorded seconds, not the chronometer's own
        // elapsed time, so it keeps counting across segments.
        mRecordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (mRecordProgressBar != null) {
                    // The cast truncates fractions: 12.8 seconds is shown as 12.
                    int duration = (int)mRecordProgressBar.getProgress();
                    mTvRecordTimer.setText(TimeUtil.second2MinSecond(duration));
                }
            }
        });

        // Start and progress events are ignored once isCloseDownload is set. Otherwise they show
        // the download dialog and are forwarded to mOnDownloadListener when one is set.
        mDownloadVideoManager = new VideoDownloader(mActivity, new DownloadCallback2() {
            // This guard stops a repeated onSuccess from extracting audio, rebuilding the follow
            // data or showing the hint again. The mute button and dialog dismissal above it still
            // run on every call.
            private boolean isSuccess = false;

            @Override
            public void onStart(String filePath, DownloadTask task, float progress) {
                if (isCloseDownload) {
                    return;
                }
                LogUtils.e("RecordModule", "onStart->filePath:" + filePath + ",progress:" + progress);
                mDownloadTask = task;
                showDownloadVideoDialog();
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onStart(filePath, task, progress);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (isCloseDownload) {
                    return;
                }
                LogUtils.e("RecordModule", "onProgress->progress:" + progress);
                showDownloadVideoDialog();
                if (mDownloadVideoProgressDialog != null) {
                    mDownloadVideoProgressDialog.setRoundProgress(progress);
                }
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onProgress(progress);
                }
            }

            @Override
            public void onFailure() {
                LogUtils.e("RecordModule", "onFailure");
                dismissDownloadVideoDialog();
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onFailure();
                }
            }

            @Override
            public void onSuccess(String localPath) {
                if (mViewHolder != null && mViewHolder.mHeadBarView != null) {
                    mViewHolder.mHeadBarView.showMuteBtn(true);
                    mViewHolder.mHeadBarView.setMuteState(mMute, false);
                }
                if (mDownloadVideoProgressDialog != null) {
                    mDownloadVideoProgressDialog.setDownloadVideoSuccess(true);
                }
                dismissDownloadVideoDialog();
                if (isSuccess) {
                    return;
                }
                isSuccess = true;
                // The template's audio track becomes the music for the recording.
                mDataHolder.mMusicPath = VideoUtils.getAudioFromVideo(localPath);
                initVideoFollowData(localPath);

                showTogetherShootToast(mToastFrontTxt, mToastMiddleTxt, mToastLastTxt);
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onSuccess(localPath);
                }
            }
        });

    }


    /**
     * 初始化视频跟随数据
     */
    private void initVideoFollowData(String path) {

        // audioType is 1 when recording the user's own audio is enabled, otherwise 0.
        // setFollowRecord reads this value back into mIsOpenRecordAudio.
        VideoFollowData followData = new VideoFollowData();
        followData.setFollowRecordVideoPath(path);
        followData.setAudioType(mIsOpenRecordAudio? 1: 0);

        followData.setFollowType(mFollowType);
        followData.setFollowVid(mFollowVid);

        // The small preview window is placed 40dp from the left and top and sized 115x205dp,
        // converted to pixels for the device density.
        followData.mPreviewSmallWindowX = UIUtils.dip2px(UgcSdk.getInstance().getContext(), 40);
        followData.mPreviewSmallWindowY = UIUtils.dip2px(UgcSdk.getInstance().getContext(), 40);
        followData.mPreviewSmallWindowWidth = UIUtils.dip2px(UgcSdk.getInstance().getContext(), 115);
        followData.mPreviewSmallWindowHeight = UIUtils.dip2px(UgcSdk.getInstance().getContext(), 205);

        followData.setOritation(1);

        followData.setNeedSmallWindowWhiteEdge(false);
        followData.setPreviewScaleType(1);

        // This must run before the presenter is created: it sets the maximum duration and attaches
        // the follow data to the record manager.
        setFollowRecord(followData);

        // The presenter gets this module as its view and the exchange time in milliseconds.
        // onProgress then feeds it the recording time through checkChangeSmallWindow.
        mTogetherRecordPresenter = new TogetherRecordPresenter();
        mTogetherRecordPresenter.initialize(this);
        mTogetherRecordPresenter.setChangeSmallWindow(mExchangeTime);
    }

    private void showTogetherShootToast(String frontTxt, String middleTxt, String lastTxt) {
        mTogetherShootToastFrontView.setWordText(frontTxt);
        // Each vertical view's height is set to the width of its text, so that the rotated words
        // fit.
        mTogetherShootToastFrontView.getLayoutParams().height = (int)mTogetherShootToastFrontView.getWordWidth();
        mTogetherShootToastFrontView.requestLayout();

        mTogetherShootToastMiddleView.setWordText(middleTxt);
        mTogetherShootToastMiddleView.getLayoutParams().height = (int)mTogetherShootToastMiddleView.getWordWidth();
        mTogetherShootToastMiddleView.requestLayout();

        mTogetherShootToastLastView.setWordText(lastTxt);
        mTogetherShootToastLastView.getLayoutParams().height = (int)mTogetherShootToastLastView.getWordWidth();
        mTogetherShootToastLastView.requestLayout();

        mTogetherShootToastLayout.setVisibility(View.VISIBLE);

        // The layout scales from 0 to 1 while fading in over 500 ms. When that ends, it waits 6000
        // ms and fades out over 300 ms. It stays VISIBLE at alpha 0 until onStartSuccess sets it
        // to GONE.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mTogetherShootToastLayout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mTogetherShootToastLayout, "scaleY", 0.0f, 1.0f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mTogetherShootToastLayout, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY).with(animatorAlpha);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mTogetherShootToastLayout, "alpha", 1.0f, 0.0f);
                alpha.setStartDelay(6000);
                alpha.setDuration(300);
                alpha.start();
            }
        });
        animatorSet.start();
    }

    @Override
    public String getFromShoot() {
        return "together_shoot";
    }

    public void setFollowRecord(VideoFollowData followData) {

        // A null follow object or an empty video path is ignored, leaving the previous limits in
        // place.
        if (followData == null || TextUtils.isEmpty(followData.getFollowRecordVideoPath())) {
            return;
        }

        mVideoFollowData = followData;

        mRecordProgressBar.setIsAbandonMin(true);
        mRecordProgressBar.invalidate();

        mIsOpenRecordAudio = followData.getAudioType() != 0;

        // The template duration is in milliseconds. Integer division truncates it to whole
        // seconds, so 15600 ms gives a 15-second maximum.
        mFollowVideoDuration = MediaInfoUtil.getVideoDuration(followData.getFollowRecordVideoPath());

        setMaxDuration(mFollowVideoDuration / 1000);

        // Without a record manager, only the progress bar limits and the audio flag change.
        if (mRecordManager != null) {
            mRecordManager.setFollowRecord(followData, this);
            mRecordManager.surfaceCreateFollowRecord();
        }
    }

    @Override
    public void changeSmallWindowContent() {
        if (mRecordManager != null) {
            boolean followVideoFocused = mRecordManager.getFollowVideoFocused();
            LogUtils.e("RecordModulellc_qxl","followVideoFocused:" + followVideoFocused);
            mRecordManager.setFollowVideoFocused(!followVideoFocused);
        }
    }

    /**
     * With a minimum of 0, stopRecord only refuses while the chronometer reports 0 seconds or
     * less.
     */
    @Override
    public int getMinDuration() {
        return 0;
    }

    /**
     * This is the maximum used before the template length is known.
     */
    public int getMaxDuration() {
        return 60;
    }

    public void setMaxDuration(int duration) {
        mRecordProgressBar.setMaxDuration(duration);
    }

    public void setMinDuration(int duration) {
        mRecordProgressBar.setMinDuration(duration);
    }

    @Override
    public void dataLoad() {
        // If any holder is missing, a toast is shown and the activity is finished, so no download
        // starts.
        if (mDataHolder == null || mViewHolder == null || mActivity == null) {
            MToast.showToastMessage("初始化错误");
            if (null != mActivity) {
                mActivity.finish();
            }
            return;
        }

        initQueryArguments(mActivity.getIntent());

        initAlbumCover();

        // The dialog is created before the download starts, because the download callbacks show it
        // and update its progress.
        initDownloadVideoDialog();

        mDownloadVideoManager.download(mVideoUrl);
    }

    @Override
    public void onStartSuccess() {
        super.onStartSuccess();
        isStartSuccess = true;
        mRecordProgressBar.start();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStart();
        }
        // Once recording has actually started, the hint is removed, even if it is still fading.
        if(mTogetherShootToastLayout != null && mTogetherShootToastLayout.getVisibility() == View.VISIBLE) {
            mTogetherShootToastLayout.setVisibility(View.GONE);
        }
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "onStartSuccess");
        }
    }

    @Override
    public void onStopSuccess() {
        super.onStopSuccess();
        isStopSuccess = true;

        mRecordProgressBar.stop();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStop();
        }
        // Each completed segment's path is appended to mVideoList. Its length is stored by path in
        // whole seconds: 4300 ms is stored as 4.
        final String vedioPath = mRecordManager.getVideoAbsoluteFile();
        mVideoList.add(vedioPath);

        long duration = MediaCommonUtils.getMediaDuration(vedioPath);
        mTimeMap.put(mRecordManager.getVideoAbsoluteFile(),duration/1000);
        updateRecordStatus();
        hiddenTimer();
        mStartBtn.endRecord();
        // The pause text is refreshed with the new segment count and total length.
        refreshPauseText(mVideoList.size(), getVideoLength());

        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "onStopSuccess size" + mVideoList.size() + " " + mRecordManager.isRecording() + "   " + mRecordManager.getVideoAbsoluteFile());
        }
    }

    @Override
    public void onProgress(long time) {
        // Besides moving the bar, each tick lets the presenter decide whether the exchange time
        // has been reached.
        mRecordProgressBar.setProgress(time);
        if (mTogetherRecordPresenter != null) {
            mTogetherRecordPresenter.checkChangeSmallWindow(time);
        }
    }

    private void startRecord() {
        mStartBtn.startRecord();
        // If the delete button was left in its confirm-delete state, it is reset so that a new
        // segment does not delete the previous one.
        if (((Integer) mDeleteBtn.getTag()).intValue() == R.drawable.icon_record_delrecord_ok) {
            mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord);
            mDeleteBtn.setTag(R.drawable.icon_record_delrecord);
            mDeleteBtn.setSelected(false);
            mRecordProgressBar.setShowDeleteLastTip(false);
        }

        // While recording, the side controls, time layout and album button are hidden.
        mAutoSaveView.setVisibility(View.GONE);
        mStickerBtn.setVisibility(View.GONE);
        mBeautyBtn.setVisibility(View.GONE);
        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordHaltLayout.setVisibility(View.GONE);

        showTimer(0.0f);
        mRecordTimer.start();
        mAlbumBtn.setVisibility(View.GONE);

        startRecording();

        if (mHander != null) {
            // Message 1 is posted after (min + 1) seconds, which is 1000 ms with the minimum of 0.
            mHander.sendEmptyMessageDelayed(1, (getMinDuration() + 1) * 1000);
        }
        updateRecordStatus();

        if (null != mActivity) {
            mActivity.logReport("shooting_start");
        }
    }

    private void stopRecord() {
        // A tap during the first second is ignored, so recording keeps going.
        if (TimeUtil.getChronometerSeconds(mRecordTimer) <= getMinDuration()) {
            if (Config.DEBUG)
                LogUtils.e("RecordModule", "startbtn state = " + mStartBtn.getState());
            return;
        }
        if (null != mRecordManager) {
            // When isHaveDiskToSave returns true, the not-enough-space toast is shown; with at
            // most one segment, isSaveVedioSuc is also cleared. Otherwise the auto-save hint is
            // shown for the first three stops only, while the stored count goes 0, 1, 2. Recording
            // stops in both branches.
            if (isHaveDiskToSave(mRecordManager.getVideoAbsoluteFile())) {
                if (mVideoList != null && mVideoList.size() <= 1) {
                    isSaveVedioSuc = false;
                }
                showToast(R.string.not_enough_size_save);
            } else {
                if (UgcSharedPreferences.getCaptureHintCount() < 3) {
                    UgcSharedPreferences.setCaptureHintCount(UgcSharedPreferences.getCaptureHintCount() + 1);
                    showToast(R.string.ugc_capture_auto_save);
                }
            }
        }
        stopRecording();
        if (null != mStartBtn) {
            mStartBtn.endRecord();
        }

        updateRecordStatus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ugc_capture_record_delete_btn) {//删除
            clickDeleteEevent();
        } else if (id == R.id.ugc_capture_record_start_layout) {//点击录制和暂停
            if (Config.DEBUG)
                LogUtils.e("RecordModule", "startbtn state = " + mStartBtn.getState());
            // 达到设置的最大时长时提示
            if ((int)(mRecordProgressBar.getProgress() + 0.2) >= mRecordProgressBar.getMaxDuration()) {
                showToast(mActivity.getResources().getString(R.string.record_max_hint_text));
                return;
            }
            // State 0 is handled as "currently recording", so the tap stops.
            if (mStartBtn.getState() == 0) {
                // A stop within 2 seconds of the maximum is ignored: progress 13.1 plus 2 gives
                // 15, which meets a 15-second maximum. The progress bar's onFinish ends the
                // recording instead.
                if ((int)(mRecordProgressBar.getProgress() + 2.0f) >= mRecordProgressBar.getMaxDuration()) {
                    return;
                }
                stopRecord();
                if (null != mActivity) {
                    mActivity.logReport("shooting_stop");
                }
            } else {
                // The dialog text depends on isNotCanCaptureDisk: not-enough-sdcard when it is
                // true, otherwise the general can't-capture hint.
                if (!isCanCaptrurehDisk()) {
                    String message = isNotCanCaptureDisk() ? mActivity.getResources().getString(R.string.not_enough_sdcard_size) : mActivity.getResources().getString(R.string.not_can_capture_hint);
                    showDialog(message, true);
                    return;
                }
                startRecord();
            }
        } else if (id == R.id.ugc_capture_record_save_btn) {//保存
            // Saving is refused while the total length is below getNextMinDuration. Otherwise it
            // saves only when at least one segment exists, and the report is logged either way.
            if (getVideoLength() < getNextMinDuration()) {
                showToast("当前模式拍摄至少20秒");
                return;
            }
            if (mVideoList != null && mVideoList.size() > 0) {
                saveRecording();
            }
            if (null != mActivity) {
                mActivity.logReport("confirm_import");
            }
        } else if (id == R.id.ugc_capture_record_album_container) {//相册
            if (mActivity == null || mActivity.getVideoImageSelectView() == null) {
                return;
            }
            // This mode only shows a toast for the album button and never opens the picker.
            showToast("当前模式不支持相册上传");

            mActivity.logReport("photos");
        } else if (id == R.id.ugc_capture_sticker_container) {//贴纸
            if (mActivity == null) {
                return;
            }
            mActivity.tuneupSticker();
        } else if (id == R.id.ugc_capture_beauty_container) {//美颜
            if (mActivity == null) {
                return;
            }
            mActivity.selectbeautify();
        } else if (id == R.id.ugc_capture_common_dialog_cancelbtn) {
            // For a single-button dialog, cancel restarts recording when isNotCanCaptureDisk is
            // true.
            mDialogLayout.setVisibility(View.GONE);
            if (isSingleBtn) {
                if (isNotCanCaptureDisk()) {
                    startRecord();
                }
            }
        } else if (id == R.id.ugc_capture_common_dialog_okbtn) {
            mDialogLayout.setVisibility(View.GONE);
            if (null != mActivity) {
                mActivity.logReport("close_click");
                mActivity.getRealActivity().finish();
            }
        }
    }

    protected void startRecording() {
        // The method does nothing until the previous stop has completed. It then clears
        // isStartSuccess, which onStartSuccess sets again.
        if (!isStopSuccess) {
            return;
        }
        isRecording = true;
        isStartSuccess = false;
        if (Config.DEBUG)
            LogUtils.d("RecordModule", " startRecording isPreviewing:" + mRecordManager.isPreviewing());
        if (null != mRecordManager && mRecordManager.isPreviewing()) {
            // If the manager fails to start, the button, chronometer and timer are reset, but the
            // status notice below is still sent.
            if (!mRecordManager.startRecording()) {
                mStartBtn.endRecord();
                mRecordTimer.stop();
                hiddenTimer();
            }
        }
        // The progress bar holds seconds, so 3.5 is reported as 3500 ms with status code 7.
        OnRecordingStatusChangeObserver.Condition condition = new OnRecordingStatusChangeObserver.Condition((long) (1000 * mRecordProgressBar.getProgress()));
        condition.isPressedRecord = true;
        notifyStatusChanged(7, condition);
    }

    protected void stopRecording() {
        // The method does nothing until the previous start has completed. It then clears
        // isStopSuccess, which onStopSuccess sets again.
        if (!isStartSuccess) {
            return;
        }
        isStopSuccess = false;
        if (Config.DEBUG)
            LogUtils.d("RecordModule", " stopRecording");
        mRecordTimer.stop();
        if (null == mRecordManager) {
            return;
        }
        // If the manager fails to stop, the button is put back into its recording state.
        if (!mRecordManager.stopRecording()) {
            mStartBtn.startRecord();
        }
        if (Config.DEBUG) {
            for (String vedioPath : mVideoList) {
                LogUtils.e("RecordModule", "vedioPath = " + vedioPath);
            }
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStop();
        }
        updateStatue();
    }


    @Override
    public boolean onBackPressed() {
        // Every path returns false. While state is 1 and a stop is still pending, the back press
        // is ignored.
        if (mStartBtn != null && mStartBtn.getState() == 1 && !isStopSuccess) {
            return false;
        }
        // While recording, back stops the recording and stays on screen.
        if (mStartBtn != null && mStartBtn.getState() == 0) {
            stopRecord();
            return false;
        }
        // If segments exist, a quit confirmation dialog is shown; otherwise the activity is
        // finished at once.
        if (mVideoList != null && mVideoList.size() > 0) {
            String message = mActivity.getResources().getString(R.string.ugc_capture_quit_message);
            showDialog(message, false);
        } else {
            if (null != mActivity) {
                mActivity.logReport("close_click");
                mActivity.getRealActivity().finish();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mTogetherRecordPresenter != null) {
            mTogetherRecordPresenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recording is stopped when the screen goes to the background, and the button is reset by
        // hand. Pausing the presenter keeps the window swap timing in step.
        if (mRecordManager != null && mRecordManager.isRecording()) { // 切到后台时仍在录制，停止录制并设置按钮状态
            stopRecording();
            mStartBtn.endRecord();
            updateRecordStatus();
        }
        if(mTogetherRecordPresenter != null) {
            mTogetherRecordPresenter.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages, including the one posted by startRecord, are dropped. The
        // shared music player is stopped, and the presenter is destroyed if it was created.
        if (mHander != null) {
            mHander.removeCallbacksAndMessages(null);
        }
        MusicPlayManager.getInstance().stop();

        if(mTogetherRecordPresenter != null) {
            mTogetherRecordPresenter.destroy();
        }
    }

}
