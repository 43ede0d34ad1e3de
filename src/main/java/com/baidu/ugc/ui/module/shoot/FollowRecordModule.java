/*
 * Adds follow-recording behaviour to the shoot module: a dialog for downloading the followed
 * video, a list of status observers, a two-tap delete of the last segment, and merging the
 * recorded segments into one file. Saving runs this chain: saveRecording, then mergeVideo, which
 * sums segment durations on a pool thread, then a MergeTask started back on the main thread that
 * copies or merges the segments, then goToNextPage, which selects the result and calls
 * checkAndNextStep. mVideoList holds the segment paths, and mRecordProgressBar holds the recorded
 * time in seconds, which is scaled by 1000 wherever milliseconds are needed. Follow mode is on
 * exactly when mFollowRecordVideoPath is non-empty.
 */
package com.baidu.ugc.ui.module.shoot;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcStartDataManager;
import com.baidu.ugc.bean.VideoInfo;
import com.baidu.ugc.drafs.DraftManager;
import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.record.FollowRecordController;
import com.baidu.ugc.record.OnRecordingStatusChangeObserver;
import com.baidu.ugc.record.OnVideoMergeProgressListener;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ui.dialog.DownloadVideoProgressDialog;
import com.baidu.ugc.ui.dialog.MergeVideoProgressDialog;
import com.baidu.ugc.ui.dialog.SchemaLoadingDialog;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.ui.module.RecordStatus;
import com.baidu.ugc.ui.widget.VertRecordProgressBar;
import com.baidu.ugc.ui.widget.VerticalTextView;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.MusicPlayManager;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.VideoUtils;

import common.video.VideoDownloader;
import common.video.VideoFileUtils;
import common.network.download.DownloadManager2;
import common.network.download.DownloadTask;
import common.utils.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FollowRecordModule extends ShootRecordModule implements FollowRecordController.FollowRecordCallBack {
    protected VideoDownloader mDownloadVideoManager;
    protected DownloadTask mDownloadTask; //跟拍视频下载任务
    protected FrameLayout mViewExtcontainer;
    protected String mFollowType = "0";
    protected String mFollowVid = "";
    protected DownloadVideoProgressDialog mDownloadVideoProgressDialog; //视频下载进度条
    protected MergeTask mMergeTask; //合并视频异步线程
    protected String mFollowRecordVideoPath; //跟拍视频文件
    protected String mFollowRecordAudioPath; //跟拍音频文件
    protected boolean mIsOpenRecordAudio; //是否录音（录音and视频输入）
    protected int mFollowVideoDuration; //跟拍视频时长
    /**
     * Created lazily by addOnRecordingStatusChangeObserver; while it is null or empty,
     * notifyStatusChanged returns without doing anything.
     */
    protected List<OnRecordingStatusChangeObserver> mOnRecordingStatusChangeObserverList;
    protected VertRecordProgressBar mRecordProgressBar;
    protected VerticalTextView mTogetherShootToastFrontView;
    protected VerticalTextView mTogetherShootToastLastView;
    protected LinearLayout mTogetherShootToastLayout;
    protected VerticalTextView mTogetherShootToastMiddleView;
    protected VideoFollowData mVideoFollowData;
    /**
     * Set to true when the user aborts an unfinished download from the dialog's close button.
     */
    protected boolean isCloseDownload = false;


    public FollowRecordModule(VideoShootingActivity activity) {
        super(activity);
        // findViewById returns null if the activity layout lacks view_ext_container, and the cast
        // keeps that null.
        mViewExtcontainer = (FrameLayout) activity.findViewById(R.id.view_ext_container);
    }

    /**
     * The dialog is built once and then reused; every call resets its success flag to false and
     * shows it, so call this at the start of each download.
     */
    protected void initDownloadVideoDialog() {
        if (mDownloadVideoProgressDialog == null) {
            mDownloadVideoProgressDialog = new DownloadVideoProgressDialog(mActivity, new DownloadVideoProgressDialog.ProgressDialogListener() {
                @Override
                public void onCloseClick(boolean isDownloadVideoSuccess) {
                    // After a successful download, closing here does nothing: the task is not
                    // cancelled and the activity stays open.
                    if (isDownloadVideoSuccess) {
                        return;
                    }

                    // Abort order: flag the close, cancel the download task, delete the partial
                    // video file, hide the dialog, then finish the activity.
                    isCloseDownload = true;
                    DownloadManager2.getInstance().cancel(mDownloadTask);
                    // The downloader may not exist yet, in which case there is no file to delete.
                    if (mDownloadVideoManager != null) {
                        VideoFileUtils.deleteFile(mDownloadVideoManager.getVideoPath());
                    }
                    dismissDownloadVideoDialog();
                    mActivity.finish();
                }
            });
        }
        mDownloadVideoProgressDialog.setDownloadVideoSuccess(false);
        showDownloadVideoDialog();
    }

    protected void showDownloadVideoDialog() {
        if (mDownloadVideoProgressDialog == null) {
            return;
        }
        try {
            // The dialog is not shown over a finishing activity or shown twice; any exception from
            // show() is swallowed so a late call does not crash the caller.
            if (!mActivity.getActivity().isFinishing() && !mDownloadVideoProgressDialog.isShowing()) {
                mDownloadVideoProgressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected void dismissDownloadVideoDialog() {
        // The same guards as showDownloadVideoDialog apply, so this is a no-op when there is no
        // dialog, the activity is finishing, or the dialog is already hidden.
        if (mDownloadVideoProgressDialog != null && !mActivity.getActivity().isFinishing() && mDownloadVideoProgressDialog.isShowing()) {
            try {
                mDownloadVideoProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 添加通知观察者
     *
     * @param observer 观察者
     */
    protected void addOnRecordingStatusChangeObserver(OnRecordingStatusChangeObserver observer) {
        if (null == mOnRecordingStatusChangeObserverList) {
            mOnRecordingStatusChangeObserverList = new ArrayList<>();
        }
        // Duplicates are not filtered, so an observer added twice is notified twice per status.
        mOnRecordingStatusChangeObserverList.add(observer);
    }

    /**
     * 通知状态改变
     *
     * @param status    类型
     * @param condition 条件
     */
    protected void notifyStatusChanged(int status, OnRecordingStatusChangeObserver.Condition condition) {
        if (ListUtils.isEmpty(mOnRecordingStatusChangeObserverList)) {
            return;
        }

        // The count is read once before the loop, so observers appended during a callback are not
        // notified in that pass.
        for (int i = 0, count = ListUtils.getCount(mOnRecordingStatusChangeObserverList); i < count; ++i) {
            mOnRecordingStatusChangeObserverList.get(i).onStatusChanged(status, condition);
        }
    }

    /**
     * 通知状态改变
     *
     * @param status 类型
     */
    protected void notifyStatusChanged(int status, boolean isPressedRecord) {
        // The progress bar's seconds are converted to milliseconds for the condition, e.g. 3
        // seconds becomes 3000.
        OnRecordingStatusChangeObserver.Condition condition = new OnRecordingStatusChangeObserver.Condition(((long) mRecordProgressBar.getProgress()) * 1000);
        condition.isPressedRecord = isPressedRecord;
        notifyStatusChanged(status, condition);
    }

    // 暂停拍摄计时
    @Override
    protected void refreshPauseText(int videoId, int second) {
        if (mActivity != null) {
            // The time label is revealed the first time a pause is reported.
            if (mRecordTimeLayout.getVisibility() == View.GONE) {
                mRecordTimeLayout.setVisibility(View.VISIBLE);
            }

            mRecordTimeView.setWordText(mActivity.getActivity().getString(R.string.video_time_second, "" + second));
            // The label draws vertically, so its height is set to the measured text length;
            // requestLayout applies the new size.
            mRecordTimeView.getLayoutParams().height = (int) mRecordTimeView.getWordWidth();
            mRecordTimeView.requestLayout();
        }
    }

    /**
     * Observers receive two calls per invocation: the finish event first, then one preview status
     * chosen by recorded seconds. For example, 3 s gives 3000, which is at least 3000 and selects
     * PREVIEW_EQUAL_OR_MORE; 1 s gives PREVIEW_LESS; 0 gives PREPARED_NOTHING.
     */
    protected void updateStatue() {
        notifyStatusChanged(RecordStatus.STATUS_RECORD_FINISH_TEMPORARY, true);
        if (mRecordProgressBar.getProgress() * 1000 >= 3000) {
            notifyStatusChanged(RecordStatus.STATUS_PREVIEW_EQUAL_OR_MORE, false);
        } else if (mRecordProgressBar.getProgress() > 0) {
            notifyStatusChanged(RecordStatus.STATUS_PREVIEW_LESS, false);
        } else {
            notifyStatusChanged(RecordStatus.STATUS_PREPARED_NOTHING, false);
        }
    }

    protected boolean isFollowRecord() {
        return !TextUtils.isEmpty(mFollowRecordVideoPath);
    }

    /**
     * Saving means merging the segments; the flow continues asynchronously in MergeTask.
     */
    protected void saveRecording() {
        mergeVideo();
    }

    /**
     * Deleting takes two taps. The first tap arms the button and shows the delete tip; the second
     * removes the last segment. Nothing happens when no segment exists.
     */
    protected void clickDeleteEevent() {
        int num = mVideoList.size();
        if (num > 0) {
            if (mDeleteBtn.isSelected()) {
                mDeleteBtn.setSelected(false);
                mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord);
                mDeleteBtn.setTag(R.drawable.icon_record_delrecord);
                // The last progress segment and its background music are dropped together with the
                // last path, keeping the three aligned.
                mRecordProgressBar.deleteLast();

                MusicPlayManager.getInstance().deleteLast();//删除最后一段视频对应的bgm

                // When enterFrom is 1, the last path is removed and its file deleted. When it is
                // 2, the path is removed but the file is kept. Any other value leaves mVideoList
                // untouched here. Both handled cases also drop the latest temp path from the
                // matching draft record.
                if (UgcStartDataManager.enterFrom == 1) { //草稿箱
                    String last = mVideoList.remove(mVideoList.size() - 1);
                    if (!TextUtils.isEmpty(last)) {
                        File file = new File(last);
                        file.delete();
                    }
                    //从数据库中删除
                    DraftManager.getInstance().deleteDraftLatestTempPathDb(DraftManager.getInstance().getCurrentEditDraft());
                } else if (UgcStartDataManager.enterFrom == 2) { //编辑器
                    mVideoList.remove(mVideoList.size() - 1);
                    //从数据库中删除
                    DraftManager.getInstance().deleteDraftLatestTempPathDb(DraftManager.getInstance().getCurrentEditDraftBackUp());
                }
                // When the last segment goes, the listener is told. The album button returns in
                // place of delete and save only if the album is not hidden and this is not a
                // follow recording.
                if (mVideoList.size() == 0 && null != mOnRecordListener) {
                    mOnRecordListener.onDeleteAllVideo();
                    //隐藏删除按钮和保存按钮，显示相册按钮
                    if (!UgcSdk.getInstance().getStartData().isHideAlbum && !isFollowRecord()) {
                        mDeleteBtn.setVisibility(View.GONE);
                        mAlbumBtn.setVisibility(View.VISIBLE);
                        mSaveBtn.setVisibility(View.GONE);
                    }
                }
                // Observers hear about the deletion before deleteLastVideo runs.
                notifyStatusChanged(RecordStatus.STATUS_RECORD_DELETE_ONE_TEMPORARY, false);
                deleteLastVideo();
                if (mActivity != null) {
                    mActivity.logReport("confirm_delete");
                }
            } else {
                //首次点击删除时 打开提示
                mRecordProgressBar.setShowDeleteLastTip(true);
                mDeleteBtn.setSelected(true);
                mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord_ok);
                mDeleteBtn.setTag(R.drawable.icon_record_delrecord_ok);
                if (mActivity != null) {
                    mActivity.logReport("delete_up");
                }
            }
            // Button visibility is recomputed after either tap.
            updateRecordStatus();
        }
    }

    protected void initAlbumCover() {
        if (mActivity != null) {
            // Restores the default album icon and dims the album button to 30% opacity.
            mAlbumImg.setBackground(mActivity.getResources().getDrawable(R.drawable.icon_record_pic));
            mAlbumBtn.setAlpha(0.3f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are cleared after the superclass teardown, so any later notifyStatusChanged
        // returns early.
        if (null != mOnRecordingStatusChangeObserverList) {
            mOnRecordingStatusChangeObserverList.clear();
        }
    }

    protected void updateRecordStatus() {
        // State 0 is treated as recording and hides the editing controls; state 1 is before
        // recording or paused.
        switch (mStartBtn.getState()) {
            case 0: //正在录制
                mDeleteBtn.setVisibility(View.GONE);
                mSaveBtn.setVisibility(View.GONE);
                mStickerBtn.setVisibility(View.GONE);
                mBeautyBtn.setVisibility(View.GONE);
                break;
            case 1: //录制前或暂停录制时，显示所有按钮
                // Delete and save appear only after a successful save with a timer of at least
                // getMinDuration seconds. The separate non-zero check still hides them at 0 s when
                // the minimum is 0.
                if (isSaveVedioSuc && TimeUtil.getChronometerSeconds(mRecordTimer) >= getMinDuration() && TimeUtil.getChronometerSeconds(mRecordTimer) != 0) { // 要判断最少时长
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mSaveBtn.setVisibility(View.VISIBLE);
                    isSaveBtnAlpha();
                }
                // If delete is still hidden, the album layout is shown instead. A delete button
                // that was already visible stays visible even when the condition above fails.
                if (mDeleteBtn != null && !(mDeleteBtn.getVisibility() == View.VISIBLE)) {
                    mDeleteBtn.setVisibility(View.GONE);
                    mAlbumBtn.setVisibility(View.VISIBLE);
                    mSaveBtn.setVisibility(View.GONE);
                }
                mStickerBtn.setVisibility(View.VISIBLE);
                mBeautyBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void deleteLastVideo() {
        super.deleteLastVideo();
        // The save button's opacity is refreshed because the total length has just changed.
        isSaveBtnAlpha();
    }

    /**
     * 完成按钮半透背景设置
     */
    protected void isSaveBtnAlpha() {
        // Only the opacity changes. With the default threshold of 20, a length of 15 dims the
        // button to 0.3, while 20 or more restores full opacity.
        if (getVideoLength() < getNextMinDuration()) {
            mSaveBtn.setAlpha(0.3f);
        } else {
            mSaveBtn.setAlpha(1.0f);
        }
    }

    /**
     * Subclasses may override this; it is compared against getVideoLength in that method's unit.
     */
    protected long getNextMinDuration() {
        return 20;
    }

    /**
     * Sums the metadata durations of every non-empty segment path, skipping empty ones. It reads
     * files, which is why mergeVideo calls it from a pool thread.
     */
    private boolean checkSubMinDuration() {
        float runTime = 0;
        for (int i = 0; i < mVideoList.size(); i++) {
            String videoPath = mVideoList.get(i);
            if (!TextUtils.isEmpty(videoPath)) {
                long duration = VideoUtils.getVideoDuration(videoPath);
                runTime += duration;
            }
        }
        // Milliseconds are compared against the minimum in seconds times 1000, with 500 ms of
        // leeway: with a minimum of 3, a total of 2600 passes and 2400 fails.
        return !(runTime < getMinDuration() * 1000 - 500);
    }

    protected void mergeVideo() {
        // With no segments this does nothing. Any previous task is cancelled first so that two
        // merges do not write the same merge path.
        if (mVideoList.size() > 0) {
            if (mMergeTask != null) {
                mMergeTask.cancelTask();
            }

            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean ret = checkSubMinDuration();
                    if (ret) {
                        // AsyncTask must be started on the main thread, so the task is created and
                        // launched from a posted runnable.
                        SafeHandler.getInst().post(new Runnable() {
                            @Override
                            public void run() {
                                mMergeTask = new MergeTask();
                                mMergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideoList);
                            }
                        });
                    } else {
                        SafeHandler.getInst().post(new Runnable() {
                            @Override
                            public void run() {
                                // Shown when the segments total less than the minimum duration
                                // minus 500 ms; no merge is started.
                                MToast.showToastMessage("时间太短啦，再拍一段吧");
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public View getRecordPreview() {
        return mActivity.getRecordPreviewContainer();
    }

    @Override
    public long getRecordDuration() {
        // Recorded time in milliseconds, taken from the progress bar's seconds.
        return (long) (mRecordProgressBar.getProgress() * 1000);
    }

    @Override
    public void onFollowPlayerInfo(IPlayer player, int what, int extra) {

    }

    @Override
    public void onFollowPlayerComplete() {

    }

    /**
     * 异步合并视频类 ，用于跟拍视频合并
     */
    class MergeTask extends AsyncTask<List<String>, Void, String> {
        private MergeVideoProgressDialog mProgressDialog;
        private SchemaLoadingDialog mLoadingDialog;
        /**
         * True from onPreExecute until onPostExecute or onCancelled runs.
         */
        private boolean mRunning;

        public boolean isRunning() {
            return mRunning;
        }

        /**
         * Built in onPreExecute and passed to the copy or merge call, which reports progress from
         * the worker thread.
         */
        OnVideoMergeProgressListener progressListener;

        @Override
        protected void onPreExecute() {
            mRunning = true;
            // Because each merge uses a new task instance, this dialog is created once per merge.
            if (mProgressDialog == null) {
                mProgressDialog = new MergeVideoProgressDialog(BaseActivity.toRealActivity(mActivity.getActivity()));
            }
            mProgressDialog.show();

            progressListener = new OnVideoMergeProgressListener() {
                @Override
                public void onUpdateProgress(final int progress) {
                    // Progress can arrive from a worker thread, so the dialog update hops to the
                    // UI thread.
                    BaseActivity.toRealActivity(mActivity.getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.setRoundProgress(progress);
                            }
                        }
                    });


                }

                @Override
                public void onPtsTime(long usTime) {
                    // Converts a presentation time in microseconds to seconds and divides it by
                    // the recorded seconds to get a percentage.
                    int progress = (int) ((usTime / 1000000 / mRecordProgressBar.getProgress()) * 100f);
                    onUpdateProgress(progress);
                }

                @Override
                public void onUpdateProgressFinished() {
                    BaseActivity.toRealActivity(mActivity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The final 100% is skipped when the activity is finishing; any
                                // failure is only printed.
                                if (mProgressDialog != null && mActivity != null && !BaseActivity.toRealActivity(mActivity).isFinishing()) {
                                    mProgressDialog.setRoundProgress(100);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            };
            super.onPreExecute();
            if (Config.DEBUG) {
                LogUtils.d("RecordModule", "onPreExecute 正在合并");
            }
        }

        @Override
        protected String doInBackground(List<String>... params) {
            // The message collects failure details for the merge call but is not returned; only
            // the resulting path is.
            StringBuilder sbAppendMsg = new StringBuilder();
            return mergeVideo(sbAppendMsg, params);
        }

        /**
         * Returns null for an empty list or a failed copy or merge. A single segment is copied to
         * the draft merge path; several are merged into it. On success the result ends up in the
         * cache directory.
         */
        public String mergeVideo(StringBuilder sbAppendMsg, List<String>... params) {
            if (params[0] == null || params[0].size() == 0) {
                if (null != sbAppendMsg) {
                    sbAppendMsg.append("拍摄视频页需要拼接文件列表为空");
                }
                return null;
            }
            boolean ret = true;
            final String mergeVideoPath = UgcFileManager.getDraftRecordMergeAbsolutePath();
            if (params[0].size() == 1) {
                try {
                    // Parent directories are created so that the copy does not fail on a missing
                    // folder.
                    if (!TextUtils.isEmpty(mergeVideoPath)) {
                        File cacheFile = new File(mergeVideoPath);
                        if (!cacheFile.getParentFile().exists()) {
                            cacheFile.getParentFile().mkdirs();
                        }
                    }
                    ret = FileUtils.copyFile(params[0].get(0), mergeVideoPath, progressListener);
                } catch (IOException e) {
                    ret = false;
                    e.printStackTrace();
                    if (null != sbAppendMsg) {
                        sbAppendMsg.append(e.getMessage());
                    }
                } catch (Exception e) {
                    if (null != sbAppendMsg) {
                        sbAppendMsg.append(e.getMessage());
                    }
                    ret = false;
                }

                if (!ret) {
                    // On failure, the message records whether the source segment still exists and
                    // the destination path.
                    boolean fileExist = FileUtils.isExists(params[0].get(0));
                    if (null != sbAppendMsg) {
                        sbAppendMsg.append(" 源文件存在 ： ");
                        sbAppendMsg.append(fileExist);
                        sbAppendMsg.append(" , 拍摄视频页不需要拼接时复制失败 to ").append(mergeVideoPath);
                    }
                }
            } else {
                ret = VideoUtils.mergeVideo(sbAppendMsg, params[0], mergeVideoPath, progressListener);
            }

            // Without microphone recording, the audio track is extracted from the followed video,
            // whether or not the merge succeeded.
            if (!mIsOpenRecordAudio) {
                mFollowRecordAudioPath = VideoUtils.getAudioFromVideo(mFollowRecordVideoPath, VideoFileUtils.getAudioPath(mFollowRecordVideoPath));
            }

            if (ret) {
                try {
                    // 合并结果复制到ugcCache目录下
                    final String path = UgcFileManager.getUgcVedioCacheFile().getAbsolutePath() + File.separator + "part_" + System.currentTimeMillis() + ".mp4";
                    LogUtils.e("RecordModule", "path:" + path);
                    LogUtils.e("RecordModule", "mergeVideoPath:" + mergeVideoPath);

                    // The segment files are deleted before the final copy. If that copy throws,
                    // the merge path is returned instead, with the segments already gone.
                    FileUtils.deletePaths(params[0]); // 删除分段视频
                    FileUtils.copyFile(mergeVideoPath, path);
                    return path;
                } catch (Exception e) {
                    return mergeVideoPath;
                }
            }
            return null;

        }


        @Override
        protected void onCancelled(String s) {
            // Clears the running flag and restores the recording buttons after a cancel.
            mRunning = false;
            super.onCancelled(s);
            updateRecordStatus();
        }

        @Override
        protected void onPostExecute(String s) {
            mRunning = false;
            super.onPostExecute(s);
            // A cancelled task only closes its dialogs and does not move on to the next page.
            if (isCancelled()) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                return;
            }

            if (progressListener != null) {
                // The dialog is set to 100% before moving to the next page.
                progressListener.onUpdateProgressFinished();
            }

            if (Config.DEBUG) {
                LogUtils.d("RecordModule", "onPostExecute 合并完成 " + s);
            }

            goToNextPage(s);
        }

        private void goToNextPage(String filePath) {
            // An empty path, unreadable metadata, or a duration below getMinDuration each just
            // close the dialog and stop. Only a valid file is selected and passed to
            // checkAndNextStep.
            if (TextUtils.isEmpty(filePath)) {
                dismissMergeDialog();
                return;
            }
            LocalVideoInfo video = new LocalVideoInfo();
            video.path = filePath;
            VideoInfo infa = null;
            infa = mr.extractMetadata(filePath);

            if (infa == null) {
                dismissMergeDialog();
                return;
            }

            video.duration = infa.duration;

            if (video.duration < getMinDuration()) {
                dismissMergeDialog();
                return;
            }

            video.width = infa.width;
            video.heigth = infa.height;
            VideoImagePicker videoPicker = VideoImagePicker.getInstance();
            // The selection is cleared first so that the merged video becomes the only selected
            // item.
            videoPicker.clearSelectedMedia();
            videoPicker.addSelectedMediaItem(video, true);

            // The new file is registered with the system album before the next step starts.
            refreshSystemAlbum(filePath);
            checkAndNextStep();
        }

        private void dismissMergeDialog() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        public void cancelTask() {
            // cancel(true) may interrupt the worker. Both dialogs are closed right away rather
            // than waiting for the cancel callbacks.
            cancel(true);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }
}
