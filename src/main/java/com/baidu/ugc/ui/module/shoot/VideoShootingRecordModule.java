/*
 * Runs the segmented recording screen of a video-shooting activity. Button clicks arrive at
 * onClick, which calls startRecord or stopRecord; these change which views are shown and call
 * startRecording or stopRecording on the inherited record manager. When the recorder reports
 * onStopSuccess, the finished segment's file is added to mVideoList and its timer seconds to
 * mTimeMap, and the halt counters are refreshed. The flags isStartSuccess and isStopSuccess
 * control the order of calls: a stop is issued only after a start succeeded, and a new start only
 * after the previous stop completed. saveRecording turns the segments into selected media and
 * hands off through checkAndNextStep.
 */
package com.baidu.ugc.ui.module.shoot;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.bean.VideoInfo;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.listener.OnTaskResultListener;
import com.baidu.ugc.localfile.task.FirstVideoCoverTask;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;

/**
 * 录制相关
 */
public class VideoShootingRecordModule extends ShootRecordModule implements View.OnClickListener {

    /**
     * Holds the last album-cover task so that initAlbumCover can skip starting a second load while
     * the first is still RUNNING.
     */
    private FirstVideoCoverTask mFirstVideoLoadTask;

    public VideoShootingRecordModule(VideoShootingActivity activity) {
        super(activity);
        initListener();
    }

    /**
     * Registers this module as the only click listener for every control; onClick tells the
     * controls apart by view id.
     */
    private void initListener() {
        mDialogCancelBtn.setOnClickListener(this);
        mDialogOKBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mAlbumBtn.setOnClickListener(this);
        mStickerBtn.setOnClickListener(this);
        mBeautyBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mCameraRotationBtn.setOnClickListener(this);
    }

    /**
     * activity生命周期相关
     **/
    @Override
    public void dataLoad() {
        initAlbumCover();
    }

    /**
     * Loads the album button thumbnail in the background. The result is applied only when the task
     * succeeded and returned a LocalVideoInfo with a non-empty path, an SDK callback is set, and
     * the album button is still visible.
     */
    public void initAlbumCover() {
        if (mFirstVideoLoadTask != null && mFirstVideoLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mFirstVideoLoadTask = new FirstVideoCoverTask(mActivity, new OnTaskResultListener() {

            @Override
            public void onResult(boolean success, String msg, Object object) {
                if (success && object != null && object instanceof LocalVideoInfo) {
                    LocalVideoInfo info = (LocalVideoInfo) object;
                    if (UgcSdk.getInstance().getUgcSdkCallback() == null) {
                        return;
                    }
                    // startRecord hides the album button, so a result that arrives during
                    // recording is dropped instead of drawn into a hidden view.
                    if (mAlbumBtn.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (info != null && !TextUtils.isEmpty(info.getPath())) {
                        VlogImageLoader.loadRoundImage(mActivity, info.getPath(), mAlbumImg, 6, false, R.drawable.icon_record_pic, 0, 0);
                    }
                }
            }
        });
        // THREAD_POOL_EXECUTOR runs the task in parallel, instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        mFirstVideoLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 录制开始成功
     */
    @Override
    public void onStartSuccess() {
        super.onStartSuccess();
        // stopRecording returns early unless this flag is set, so a stop is only sent to the
        // recorder after it has confirmed the start.
        isStartSuccess = true;
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStart();
        }
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "onStartSuccess");
        }
    }

    /**
     * 录制结束成功
     */
    @Override
    public void onStopSuccess() {
        // Finishes one segment. The recorder's current file is appended to the list and also used
        // as the key for its chronometer seconds. The halt text is then refreshed, for example to
        // "2" segments after the second stop. Setting isStopSuccess allows the next
        // startRecording.
        super.onStopSuccess();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStop();
        }
        mVideoList.add(mRecordManager.getVideoAbsoluteFile());
        mTimeMap.put(mRecordManager.getVideoAbsoluteFile(), (long) TimeUtil.getChronometerSeconds(mRecordTimer));
        hiddenTimer();
        mStartBtn.endRecord();
        refreshPauseText(mVideoList.size(), getVideoLength());
        refreshSystemAlbum(mRecordManager.getVideoAbsoluteFile());
        isStopSuccess = true;
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "onStopSuccess size" + mVideoList.size() + " " + mRecordManager.isRecording() + "   " + mRecordManager.getVideoAbsoluteFile());
        }
    }

    @Override
    protected void refreshPauseText(int count, int length) {
        // Shows the halt layout. Each label's height is set to its measured word width, and
        // requestLayout applies the new size. For example, length 12 and count 2 give "12S " and "
        // " + prefix + "2" + suffix.
        if (mRecordHaltLayout.getVisibility() == View.GONE) {
            mRecordHaltLayout.setVisibility(View.VISIBLE);
        }
        String lengthText = String.valueOf(length) + "S ";
        mRecordLengthView.setWordText(lengthText);
        mRecordLengthView.getLayoutParams().height = (int) mRecordLengthView.getWordWidth();
        mRecordLengthView.requestLayout();

        String text = " " + mActivity.getString(R.string.vedio_count_pre) + String.valueOf(count) + mActivity.getString(R.string.vedio_count_suffix);
        mRecordCountView.setWordText(text);
        mRecordCountView.getLayoutParams().height = (int) mRecordCountView.getWordWidth();
        mRecordCountView.requestLayout();
    }

    /**
     * 开始录制
     **/
    private void startRecord() {
        // The delete button's tag holds its current drawable id, which acts as the two-tap delete
        // state. Starting a new segment disarms a pending delete so the next tap arms it again
        // instead of deleting.
        mStartBtn.startRecord();
        if ((Integer) mDeleteBtn.getTag() == R.drawable.icon_record_delrecord_ok) {
            mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord);
            mDeleteBtn.setTag(R.drawable.icon_record_delrecord);
        }
        mAutoSaveView.setVisibility(View.GONE);
        mStickerBtn.setVisibility(View.GONE);
        mBeautyBtn.setVisibility(View.GONE);
        mRecordHaltLayout.setVisibility(View.GONE);
        showTimer(1.0F);
        mRecordTimer.start();
        mAlbumBtn.setVisibility(View.GONE);
        mCameraRotationBtn.setVisibility(View.GONE);
        startRecording();
        if (mHander != null) {
            // Posts message what=1 after (2 + 1) * 1000 = 3000 ms, one second past the minimum
            // duration; onDestroy removes it if it is still pending.
            mHander.sendEmptyMessageDelayed(1, (getMinDuration() + 1) * 1000);
        }
        // By this point the start button has switched to its recording state, so
        // updateRecordStatus hides delete, save, sticker and beauty.
        updateRecordStatus();

        if (mActivity != null) {
            mActivity.logReport("shooting_start");
        }
    }

    /**
     * 结束录制
     **/
    private void stopRecord() {
        // A stop tap is ignored until the chronometer exceeds the minimum duration. With a minimum
        // of 2, a tap at 2 seconds does nothing and a tap at 3 seconds stops.
        if (TimeUtil.getChronometerSeconds(mRecordTimer) <= getMinDuration()) {
            if (Config.DEBUG) {
                LogUtils.e("RecordModule", "startbtn state = " + mStartBtn.getState());
            }
            return;
        }
        if (mRecordManager != null) {
            //提示磁盘空间信息
            if (isHaveDiskToSave(mRecordManager.getVideoAbsoluteFile())) {
                // When isHaveDiskToSave returns true, a not-enough-space toast is shown. If at
                // most one segment exists, isSaveVedioSuc is cleared, which makes
                // updateRecordStatus keep delete and save hidden and show the album button.
                // Otherwise the auto-save hint is shown, at most three times, using a count kept
                // in shared preferences.
                if (mVideoList != null && mVideoList.size() <= 1) {
                    isSaveVedioSuc = false;
                }
                showToast(R.string.not_enough_size_save);
            } else if (UgcSharedPreferences.getCaptureHintCount() < 3) {
                UgcSharedPreferences.setCaptureHintCount(UgcSharedPreferences.getCaptureHintCount() + 1);
                showToast(R.string.ugc_capture_auto_save);
            }
        }
        // stopRecording may return without stopping if the start was never confirmed, but the
        // button and views are still returned to the idle state.
        stopRecording();
        if (mStartBtn != null) {
            mStartBtn.endRecord();
        }
        updateRecordStatus();
    }

    /**
     * 点击事件
     **/
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ugc_capture_record_delete_btn) {
            // Deleting takes two taps. The first tap swaps the icon to the "ok" drawable and tag;
            // the second tap removes the last segment and restores the normal icon. The tap is
            // ignored when no segments exist.
            if (mVideoList.size() == 0) {
                return;
            }
            Integer tag = (Integer) mDeleteBtn.getTag();
            if (tag == R.drawable.icon_record_delrecord) {
                mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord_ok);
                mDeleteBtn.setTag(R.drawable.icon_record_delrecord_ok);
                mDeleteBtn.setSelected(true);
                if (mActivity != null) {
                    mActivity.logReport("delete_up");
                }
            } else if (tag == R.drawable.icon_record_delrecord_ok) {
                deleteLastVideo();
                mDeleteBtn.setSelected(false);
                mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord);
                mDeleteBtn.setTag(R.drawable.icon_record_delrecord);
                if (mActivity != null) {
                    mActivity.logReport("confirm_delete");
                }
            }
        } else if (id == R.id.ugc_capture_record_start_layout) {
            if (Config.DEBUG) {
                LogUtils.e("RecordModule", "startbtn state = " + mStartBtn.getState());
            }
            // The code treats start-button state 0 as recording and any other state as idle.
            // Before starting, the disk check picks a dialog message based on isNotCanCaptureDisk
            // and shows it as a single-button dialog.
            if (mStartBtn.getState() == 0) {
                stopRecord();
                if (mActivity != null) {
                    mActivity.logReport("shooting_stop");
                }
            } else {
                if (!isCanCaptrurehDisk()) {
                    showDialog(!isNotCanCaptureDisk() ? mActivity.getResources().getString(R.string.not_can_capture_hint) : mActivity.getResources().getString(R.string.not_enough_sdcard_size), true);
                    return;
                }
                startRecord();
            }
        } else if (id == R.id.ugc_capture_record_save_btn) {
            setDelectBtnState();
            // A recording in progress is finished inside saveRecording; with no segments nothing
            // is saved, but the report is still logged.
            if (mVideoList != null && mVideoList.size() > 0) {
                saveRecording();
            }
            if (mActivity != null) {
                mActivity.logReport("confirm_import");
            }
        } else if (id == R.id.ugc_capture_record_album_container) {
            if (mActivity == null || mActivity.getVideoImageSelectView() == null) {
                return;
            }
            mActivity.getVideoImageSelectView().resetScorllPosAfterHide();
            mActivity.getVideoImageSelectView().setVisibility(View.VISIBLE);
            // Slides the picker view up from one screen height below to 0 over 200 ms. The head
            // bar is hidden when the slide starts, and the picker's title bar and button are shown
            // when it ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mActivity.getVideoImageSelectView(), "translationY",
                    UIUtils.getScreenHeight(mActivity), 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (mActivity != null && mActivity.getmHeadBarView() != null) {
                        mActivity.getmHeadBarView().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mActivity.getVideoImageSelectView().showTitleBar(true);
                    mActivity.getVideoImageSelectView().showTitleBtn(true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.setDuration(200);
            animator.start();
            mActivity.logReport("photos");
        } else if (id == R.id.ugc_capture_sticker_container) {
            if (mActivity == null) {
                return;
            }
            mActivity.tuneupSticker();
        } else if (id == R.id.ugc_capture_beauty_container) {
            if (mActivity == null) {
                return;
            }
            mActivity.selectbeautify();
        } else if (id == R.id.ugc_capture_camera_rotation) {
            if (mActivity == null) {
                return;
            }
            mActivity.showCameraRotationSwitchDialog();
        } else if (id == R.id.ugc_capture_common_dialog_cancelbtn) {
            mDialogLayout.setVisibility(View.GONE);
            // With a single-button dialog where isNotCanCaptureDisk holds, pressing cancel
            // dismisses the dialog and starts recording anyway.
            if (isSingleBtn && isNotCanCaptureDisk()) {
                startRecord();
            }
        } else if (id == R.id.ugc_capture_common_dialog_okbtn) {
            // The OK button leaves the screen: it opens the back scheme and then finishes the
            // activity.
            mDialogLayout.setVisibility(View.GONE);
            if (mActivity != null) {
                mActivity.logReport("close_click");
                mActivity.startAction(mActivity.getmBackScheme(), mActivity);
                mActivity.finish();
            }
        }
    }

    /**
     * 更新当前录制状态
     */
    private void updateRecordStatus() {
        // In idle state 1, delete and save appear only if the last segment was kept and the timer
        // reached at least 2 seconds. The album button is hidden once segments are kept and shown
        // otherwise, so the user can choose between importing and continuing to shoot.
        switch (mStartBtn.getState()) {
            case 0:
                mDeleteBtn.setVisibility(View.GONE);
                mSaveBtn.setVisibility(View.GONE);
                mStickerBtn.setVisibility(View.GONE);
                mBeautyBtn.setVisibility(View.GONE);
                break;
            case 1:
                if (isSaveVedioSuc && TimeUtil.getChronometerSeconds(mRecordTimer) >= getMinDuration()) {
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mSaveBtn.setVisibility(View.VISIBLE);
                }
                if (isSaveVedioSuc) {
                    mAlbumBtn.setVisibility(View.GONE);
                } else {
                    mAlbumBtn.setVisibility(View.VISIBLE);
                }
                mStickerBtn.setVisibility(View.VISIBLE);
                mBeautyBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    protected void startRecording() {
        // Nothing is started until the previous stop completes. isStartSuccess stays false until
        // onStartSuccess arrives. The recorder starts only while previewing, and if it refuses,
        // the button, timer and timer view are rolled back.
        if (!isStopSuccess) {
            return;
        }
        isStartSuccess = false;
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", " startRecording isPreviewing:" + mRecordManager.isPreviewing());
        }
        if (mRecordManager != null && mRecordManager.isPreviewing()) {
            if (!mRecordManager.startRecording()) {
                mStartBtn.endRecord();
                mRecordTimer.stop();
                hiddenTimer();
            }
        }
    }

    protected void stopRecording() {
        // This is a no-op unless a start was confirmed. The timer stops first so its reading is
        // frozen for onStopSuccess. If the recorder refuses to stop, the button goes back to its
        // recording state so the user can tap again.
        if (!isStartSuccess) {
            return;
        }
        isStopSuccess = false;
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", " stopRecording");
        }
        mRecordTimer.stop();
        if (mRecordManager == null) {
            return;
        }
        if (!mRecordManager.stopRecording()) {
            mStartBtn.startRecord();
        }

        if (Config.DEBUG) {
            for (String vedioPath : mVideoList) {
                LogUtils.e("RecordModule", "vedioPath = " + vedioPath);
            }
        }
    }

    protected void saveRecording() {
        if (mRecordManager != null && mRecordManager.isRecording()) {
            mStartBtn.endRecord();
            stopRecording();
            hiddenTimer();
        }
        // The limit defaults to 40 * 60 = 2400 seconds, and editVideoMaxTime replaces it when
        // start data exists. The limit is in seconds despite the name, so 2400 is shown as 2400 /
        // 60 = 40 minutes. A value of 0 or below disables the check.
        int maxMinute = 40 * 60;
        UgcSdk.StartData data = UgcSdk.getInstance().getStartData();
        if (data != null) {
            maxMinute = data.editVideoMaxTime;
        }
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "maxMinute = " + maxMinute);
        }
        if (maxMinute > 0 && getVideoLength() > maxMinute) {
            int minutes = maxMinute/60;
            showToast(mActivity.getString(R.string.vlog_media_capture_too_long) + String.valueOf(minutes) + mActivity.getString(R.string.vlog_media_capture_too_long_1));
            return;
        }
        VideoImagePicker instance = VideoImagePicker.getInstance();
        instance.clearSelectedMedia();
        if (mVideoList == null || mVideoList.size() == 0) {
            return;
        }

        // Each segment is added to the picker's selection only if its path is non-empty, its
        // metadata can be read, and its duration is at least getMinDuration(). checkAndNextStep
        // runs even if every segment was skipped.
        for (String vedioPath : mVideoList) {
            if (TextUtils.isEmpty(vedioPath)) {
                continue;
            }
            LocalVideoInfo localVideoInfo = new LocalVideoInfo();
            localVideoInfo.path = vedioPath;
            VideoInfo videoInfo = mr.extractMetadata(vedioPath);
            if (null == videoInfo) {
                continue;
            }
            localVideoInfo.duration = videoInfo.duration;
            if (localVideoInfo.duration < getMinDuration()) {
                continue;
            }
            localVideoInfo.width = videoInfo.width;
            localVideoInfo.heigth = videoInfo.height;

            instance.addSelectedMediaItem(localVideoInfo, true);
        }
        checkAndNextStep();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false. While idle but still waiting for a stop to complete, back is
        // ignored. While recording, back acts as a stop tap. Otherwise the user sees a quit
        // confirmation if segments exist, or the screen is left directly.
        if (mStartBtn != null && mStartBtn.getState() == 1 && !isStopSuccess) {
            return false;
        }
        if (mStartBtn != null && mStartBtn.getState() == 0) {
            stopRecord();
            return false;
        }
        if (mVideoList != null && mVideoList.size() > 0) {
            showDialog(mActivity.getResources().getString(R.string.ugc_capture_quit_message), false);
        } else {
            if (mActivity != null) {
                mActivity.logReport("close_click");
                mActivity.startAction(mActivity.getmBackScheme(), mActivity);
                mActivity.finish();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording still running when the activity pauses is stopped, and the controls switch
        // to the idle layout.
        if (mRecordManager != null && mRecordManager.isRecording()) {
            stopRecording();
            mStartBtn.endRecord();
            updateRecordStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending message, including the delayed what=1 posted by startRecord.
        if (mHander != null) {
            mHander.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public String getFromShoot() {
        return "";
    }


    /**
     * Both setters ignore their argument; the limits come from the constant getters below.
     */
    public void setMaxDuration(int maxDuration) {

    }

    public void setMinDuration(int minDuration) {

    }

    public int getMaxDuration() {
        return 60;
    }

    /**
     * This 2-second minimum is used by the stop threshold, the visibility of delete and save, the
     * delayed message and the segment filter in saveRecording.
     */
    @Override
    public int getMinDuration() {
        return 2;
    }
}
