/*
 * Uploads a cover image for the post and stores the resulting URL in the shared post data for
 * later steps. handle starts a 3000 ms progress animation, then checks the post data and the
 * network. A pool thread then picks the cover: the given cover file if it exists and is not a
 * video, otherwise a frame taken from the video and saved as a bitmap. That single image goes to
 * UploadManager with this object as the callback. onSuccess records the cover URL, marks the
 * cached upload as having its image, finishes progress and moves to the next chain; each failure
 * path goes through handlePostVideoFail, which also stops the animation.
 */
package com.baidu.ugc.post.newpost.chain;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.IVLogChain;
import com.baidu.ugc.post.newpost.PostErrorConstant;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.publish.model.ImageStruct;
import com.baidu.ugc.publish.upload.ProcessCacheManager;
import com.baidu.ugc.publish.upload.UploadFileTask;
import com.baidu.ugc.publish.upload.UploadImageTask;
import com.baidu.ugc.publish.upload.UploadManager;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.NetUtils;

import common.utils.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传封面数据
 */
public class UploadCoverChain extends BaseVLogChain implements UploadManager.UploadCallback {

    private static String TAG = "upload cover";
    private long mStartUploadVideoTime;// 上传视频开始时间
    private ValueAnimator mProgressAnimator;

    private int mProgressValue;
    /**
     * Set by startPlayProgress and cleared only by stopPlayProgress; while it is set, another
     * start is ignored.
     */
    private boolean mIsProgressStart;
    protected int mProgressMax = 100;
    /**
     * The animation tops out at 95; only finishPlayProgress reports mProgressMax.
     */
    protected int mProgressAnimatorMax = 95;

    public UploadCoverChain(VLogPostManagerData videoPostManagerData, int i, IVLogChain.OnStateChangedListener onStateChangedListener) {
        super(videoPostManagerData, i, onStateChangedListener);

    }

    @Override
    public void handle() {
        super.handle();
        // Progress starts before the null check, so even a failing run first shows 0 and then has
        // its animation stopped by handlePostVideoFail.
        startPlayProgress(3000);
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "UploadCoverChain handle ");
        }
        // Without post data, an error of type 24 is reported with the cover-upload error code.
        if (mVideoPostManagerData == null) {
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "m_uploader";
            errorLogInfo.msg = "开始上传封面，mVideoPostManagerData == null";
            handlePostVideoFail(PostErrorConstant.UPLOAD_COVER_ERROR_CODE, errorLogInfo, null);
        } else {
            // A blank PageInfo is stored when none exists, because both the upload task and
            // startAll are given the post data's PageInfo.
            if (mVideoPostManagerData.getPageInfo() == null) {
                mVideoPostManagerData.setPageInfo(new PageInfo());
            }
            startUploadCover();

        }
    }

    /**
     * 开始上传cover
     */
    private void startUploadCover() {
        // Status 20 marks the start of the cover step; 21 is sent on each upload progress, 22 on
        // failure and 23 on success.
        notifyStatusChanged(20);
        // With no network, the failure uses NO_REPORT_CODE rather than the cover error code.
        if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "m_uploader";
            errorLogInfo.msg = "上传封面，网络无效";
            handlePostVideoFail(PostErrorConstant.NO_REPORT_CODE, errorLogInfo, null);
        } else {
            //处理为图片文件
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<ImageStruct> coverImages = new ArrayList<>();
                    // A cover path that points to a video file is discarded, so the code below
                    // falls back to a frame taken from the video.
                    if (FileUtils.isVideo(mVideoPostManagerData.getVideoCover())) {
                        mVideoPostManagerData.setVideoCover(null);
                    }
                    // Cases: no cover or a video cover gives a frame from the video; an existing
                    // image file is used as it is; a path that no longer exists gives a frame from
                    // the video. Exactly one image is added in every case.
                    if (TextUtils.isEmpty(mVideoPostManagerData.getVideoCover())) {
                        Bitmap bitmap = FileUtils.getLocalVideoBitmap(mVideoPostManagerData.getVideoPath());
                        String coverPath = FileUtils.saveBitmap(bitmap);
                        ImageStruct image = new ImageStruct(coverPath);
                        coverImages.add(image);
                    } else {
                        File videoCover = new File(mVideoPostManagerData.getVideoCover());
                        if (videoCover.exists()) {
                            ImageStruct image = new ImageStruct(mVideoPostManagerData.getVideoCover());
                            coverImages.add(image);
                        } else {
                            Bitmap bitmap = FileUtils.getLocalVideoBitmap(mVideoPostManagerData.getVideoPath());
                            String coverPath = FileUtils.saveBitmap(bitmap);
                            ImageStruct image = new ImageStruct(coverPath);
                            coverImages.add(image);
                        }
                    }
                    startUploadImage(coverImages);
                }
            });
        }
    }

    /**
     * Wraps each path in an UploadImageTask tied to the post's PageInfo with upload video type -1,
     * then starts them all through UploadManager. With the list built above, this is one task.
     */
    private void startUploadImage(List<ImageStruct> images) {
        List<UploadFileTask> uploadFileList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            UploadImageTask uploadFileTask = new UploadImageTask(mVideoPostManagerData.getPageInfo(), images.get(i).path);
            uploadFileTask.setUploadVideoType(-1);
            uploadFileList.add(uploadFileTask);
        }

        // The start time is set just before startAll, so the success log and imageUploadReport
        // measure only the upload.
        mStartUploadVideoTime = System.currentTimeMillis();

        // The callback is registered before the upload starts, so events from this upload reach
        // this object.
        UploadManager.getInstance().setUploadCallback(this);
        UploadManager.getInstance().startAll(mVideoPostManagerData.getPageInfo(), uploadFileList, 1);
    }

    @Override
    public void onError(int errorCode, ErrorLogInfo errorLogInfo) {
        if (PostConstant.DEBUG) {
            Log.d(PostConstant.TAG, "uploca cover chain onError : " + errorLogInfo);
        }
        // Codes 100 and 104 get their own default messages. Any other code also sends a failed
        // image-upload report before failing. Every branch replaces a null error with an empty one
        // so a message can be set.
        if (errorCode == 100) {
            if (errorLogInfo == null) {
                errorLogInfo = new ErrorLogInfo();
            }
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "图片上传出现未知错误（鉴权或者上传）";
            }
            handlePostVideoFail(PostErrorConstant.UPLOAD_COVER_ERROR_CODE, errorLogInfo, null);
        } else if (errorCode == 104) {
            if (errorLogInfo == null) {
                errorLogInfo = new ErrorLogInfo();
            }
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "图片鉴权失败";
            }
            handlePostVideoFail(PostErrorConstant.UPLOAD_COVER_ERROR_CODE, errorLogInfo, null);
        } else {
            if (errorLogInfo == null) {
                errorLogInfo = new ErrorLogInfo();
            }
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "图片上传失败";
            }
            imageUploadReport(false, errorLogInfo.toString());
            handlePostVideoFail(PostErrorConstant.UPLOAD_COVER_ERROR_CODE, errorLogInfo, null);
        }
    }

    @Override
    public void onProgress(UploadFileTask fileTask, int percent) {
        // Each progress callback resends status 21 and forwards the upload's own percent. Both the
        // animation and these real percentages call notifyPostProgress while the upload runs.
        notifyStatusChanged(21);
        if (UgcSdk.DEBUG) {

            LogUtils.d("task.Status:" + fileTask.getStatus());
        }
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "UploadCoverChain onProgress = " + percent);
        }
        notifyPostProgress(percent);
    }

    @Override
    public void onStart(UploadFileTask fileTask) {
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "UploadCoverChain onStart ");
        }
        if (UgcSdk.DEBUG) {
            LogUtils.d("task.Status:" + fileTask.getStatus());
        }
    }

    @Override
    public void onSuccess(UploadFileTask fileTask) {
        notifyStatusChanged(23);
        // Marks the shared cache bean as having its cover uploaded; PublishChain reinitialises
        // this bean after a successful publish.
        ProcessCacheManager.getInstance().uploadCacheBean.completeUploadImage = true;
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "UploadCoverChain onSuccess cover url = " + fileTask.getUrl());
        }
        if (UgcSdk.DEBUG) {
            // Elapsed milliseconds are divided by 1000 with integer division, so 2999 ms logs 2.
            LogUtils.d("", "Upload cover cost time " + (System.currentTimeMillis() - mStartUploadVideoTime) / 1000);
        }
        imageUploadReport(true, "");
        // The stored URL comes from getCoverUrl, while the log above prints getUrl; PublishChain
        // later reads it through getVideoCoverUrl.
        mVideoPostManagerData.setVideoCoverUrl(fileTask.getCoverUrl());
        finishPlayProgress();
        // finishPlayProgress runs synchronously here, so the 100 is reported before the next step
        // begins.
        nextChain();

    }

    @Override
    public void onFailed(UploadFileTask fileTask) {
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "UploadCoverChain onFailed ");
        }
        // Fails with an empty error code and no error log.
        handlePostVideoFail("", null, null);
    }


    @Override
    protected void handlePostVideoFail(String errorCode, ErrorLogInfo postErrorInfo, PageInfo pageInfo) {
        notifyStatusChanged(22);
        stopPlayProgress();
        super.handlePostVideoFail(errorCode, postErrorInfo, pageInfo);
    }


    /**
     * 开始进度条效果展示
     */
    public void startPlayProgress(final int duration) {
        // Runs directly on the calling thread, unlike PublishChain's handler-posted version.
        // ValueAnimator.start needs a thread with a Looper, so this must be called from one.
        if (UgcSdk.DEBUG) {
            Log.d(TAG, "startPlayProgress");
        }
        //同一时刻，只允许开启一个进度动画
        if (mIsProgressStart) {
            return;
        }
        mIsProgressStart = true;
        mProgressValue = 0;
        notifyPostProgress(mProgressValue);
        mProgressAnimator = ValueAnimator.ofInt(0, mProgressAnimatorMax);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames that arrive after stopPlayProgress has cleared the flag are ignored.
                if (!mIsProgressStart) {
                    return;
                }
                int value = (int) animation.getAnimatedValue();

                //如果计算出的进度值没变化，不回调到业务
                if (mProgressValue != value) {
                    mProgressValue = value;
                    if (UgcSdk.DEBUG) {
                        Log.d(TAG, Thread.currentThread().getName() + " mProgressValue=" + mProgressValue);
                    }
                    notifyPostProgress(mProgressValue);
                }

            }
        });
        mProgressAnimator.start();
    }

    /**
     * 停止进度条效果展示
     */
    public void stopPlayProgress() {
        if (UgcSdk.DEBUG) {
            Log.d(TAG, "stopPlayProgress");
        }
        // Clearing the flag first makes any pending update frame return early and allows a new
        // start.
        mIsProgressStart = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }

    /**
     * 结束进度条效果展示
     */
    protected void finishPlayProgress() {
        if (UgcSdk.DEBUG) {
            Log.d(TAG, "finishPlayProgress");
        }
        // Cancels without clearing mIsProgressStart, then reports the maximum over whatever value
        // was last animated.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        notifyPostProgress(mProgressMax);
    }

    public void imageUploadReport(boolean success, String errorMsg) {
        String fileSize = "";
        if (mVideoPostManagerData != null) {
            // Size is read from the post data's cover path. When the cover was made from a video
            // frame, the saved bitmap's path is never stored back there.
            fileSize = "" + FileUtils.getFileSize(mVideoPostManagerData.getVideoCover());
        }
        // The duration runs from the moment the upload was started in startUploadImage.
        long duration = System.currentTimeMillis() - mStartUploadVideoTime;
        VLogLogHelper.vlogComposeReport(
                "vlog_video_image_upload",
                "",
                "",
                errorMsg,
                fileSize,
                String.valueOf(duration),
                success ? "1" : "0",
                null);
    }


}
