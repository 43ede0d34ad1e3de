/*
 * Uploads the post's local video as one step of the post chain. handle() checks the data, the
 * path, the file and the network in that order and fails on the first problem. If all pass, it
 * starts a single upload task on the shared UploadManager, with this object as the callback. The
 * manager then calls onStart, onProgress and then onSuccess, onError or onFailed. On success the
 * media id is stored in the post data and nextChain() is called; every failure goes through
 * handlePostVideoFail, which first notifies status 32.
 */
package com.baidu.ugc.post.newpost;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.Application;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.chain.BaseVLogChain;
import com.baidu.ugc.publish.upload.HttpRequestPublishModule;
import com.baidu.ugc.publish.upload.UploadFileTask;
import com.baidu.ugc.publish.upload.UploadManager;
import com.baidu.ugc.publish.upload.UploadVideoTask;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadVideoChain extends BaseVLogChain implements UploadManager.UploadCallback {
    /**
     * Wall-clock millis set when the upload starts; onSuccess subtracts it to get the cost it
     * reports as time.
     */
    private long mStartUploadVideoTime;

    public UploadVideoChain(VLogPostManagerData videoPostManagerData, int chainType, IVLogChain.OnStateChangedListener onStateChangedListener) {
        super(videoPostManagerData, chainType, onStateChangedListener);
    }

    @Override
    public void handle() {
        super.handle();

        // Each guard below reports error type 24 with doReport set and returns without uploading;
        // only the first failing check is reported.
        if (mVideoPostManagerData == null) {
            notifyStatusChanged(32);
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "m_uploader";
            errorLogInfo.msg = "\u4e0a\u4f20\u89c6\u9891\uff0c\u6570\u636e\u4e3a\u7a7a";
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
        } else if (TextUtils.isEmpty(mVideoPostManagerData.getVideoPath())) {
            notifyStatusChanged(32);
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "m_uploader";
            errorLogInfo.msg = "\u4e0a\u4f20\u89c6\u9891\uff0c\u89c6\u9891\u8def\u5f84\u4e3a\u7a7a";
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
        } else if (!FileUtils.checkFileValid(mVideoPostManagerData.getVideoPath())) {
            notifyStatusChanged(32);
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "m_uploader";
            errorLogInfo.msg = "\u4e0a\u4f20\u89c6\u9891\uff0c\u89c6\u9891\u6587\u4ef6\u65e0\u6548";
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
        } else if (!NetUtils.isNetworkConnected(Application.get())) {
            notifyStatusChanged(32);
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.type = 24;
            errorLogInfo.doReport = true;
            errorLogInfo.name = "v_no_net";
            errorLogInfo.msg = "\u4e0a\u4f20\u89c6\u9891\uff0c\u6ca1\u6709\u7f51\u7edc";
            handlePostVideoFail(PostErrorConstant.NO_REPORT_CODE, errorLogInfo, null);
        } else {
            // Gives later readers of the post data a non-null PageInfo once the upload has begun.
            if (mVideoPostManagerData.getPageInfo() == null) {
                mVideoPostManagerData.setPageInfo(new PageInfo());
            }
            startUploadVideo(mVideoPostManagerData.getVideoPath());
        }
    }

    /**
     * 开启上传视频任务
     */
    private void startUploadVideo(String videoPath) {
        //开始上传任务，则开始计算上传时间
        mStartUploadVideoTime = System.currentTimeMillis();
        // Registering this object as the callback routes onStart, onProgress, onSuccess, onError
        // and onFailed back to this chain, so it is set before startAll is called.
        UploadManager uploadManager = UploadManager.getInstance();
        uploadManager.setUploadCallback(this);
        List<UploadFileTask> publishTaskModels = new ArrayList<>();
        // The task gets a fresh PageInfo, not the one stored in the post data.
        UploadVideoTask uploadVideoTask = new UploadVideoTask(new PageInfo(), videoPath);
        //跳过压缩
        uploadVideoTask.setJumpCompress(true);
        publishTaskModels.add(uploadVideoTask);
        // The list holds just this one video task.
        uploadManager.startAll(new PageInfo(), publishTaskModels, 1);
        UploadManager.getInstance().mPublishTaskStartTime = System.currentTimeMillis();
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "startUplodVideo done ");
        }
    }

    @Override
    public void onError(int type, ErrorLogInfo errorLogInfo) {
        if (UgcSdk.DEBUG) {
            LogUtils.d("msg:" + errorLogInfo);
        }

        // Types 100, 103 and 101 keep the given error info, creating one if it is null and filling
        // in a default message only when its msg is empty. Any other type reports with null info,
        // and every branch uses PRE_UPLOAD_VIDEO_ERROR_CODE.
        if (type == 100) {
            if (errorLogInfo == null) {
                errorLogInfo = new ErrorLogInfo();
            }
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "\u89c6\u9891\u4e0a\u4f20\u53d1\u751f\u672a\u77e5\u9519\u8bef";
            }
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
        } else if (type == 103) {
            if (errorLogInfo == null) {
                errorLogInfo = new ErrorLogInfo();
            }
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "\u89c6\u9891\u9274\u6743\u5931\u8d25";
            }
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
        } else if (type == 101) {
            if (errorLogInfo == null) {
                errorLogInfo = new ErrorLogInfo();
            }
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "\u89c6\u9891\u8f6c\u7801\u5931\u8d25";
            }
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
        } else {
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, null, null);
        }
    }

    @Override
    public void onProgress(UploadFileTask task, int progress) {
        // Status 31 is sent again with every progress callback, followed by the progress value
        // itself.
        notifyStatusChanged(31);
        notifyPostProgress(progress);
    }

    @Override
    public void onStart(UploadFileTask task) {
        notifyStatusChanged(30);
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "UploadVideo onStart ");
        }
    }

    @Override
    public void onSuccess(UploadFileTask task) {
        // The task URL is taken as the media id. An empty value, or one starting with http: or
        // https:, is rejected, so abc123 passes while any value beginning with https: fails this
        // step without calling nextChain.
        String mediaId = task.getUrl();
        if (TextUtils.isEmpty(mediaId) || mediaId.startsWith("http:") || mediaId.startsWith("https:")) {
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "\u89c6\u9891\u4e0a\u4f20\u7ed3\u679c\u4e0d\u7b26\u5408\u89c4\u8303 mediaid=[" + mediaId + "]";
            }
            handlePostVideoFail(PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE, errorLogInfo, null);
            return;
        }
        // Elapsed millis; the debug log divides by 1000 with integer math, so 2500 ms prints as 2.
        long costTime = System.currentTimeMillis() - mStartUploadVideoTime;
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "UploadVideo onSuccess cost time = " + costTime / 1000 + " mediaid = " + mediaId);
        }

        notifyStatusChanged(33);

        // Reuses the upload model returned by UploadVideoTask's static getter, or a blank one when
        // that is null, then overwrites its mediaId with the checked value.
        HttpRequestPublishModule.VideoUploadModel videoUploadInfo = UploadVideoTask.getVideoUploadInfo();
        if (videoUploadInfo == null) {
            videoUploadInfo = new HttpRequestPublishModule.VideoUploadModel();
        }
        videoUploadInfo.mediaId = mediaId;
        mVideoPostManagerData.setVideoInfo(videoUploadInfo);

        imageAndVideoUploadSuccessReport(costTime, videoUploadInfo.size);
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "\u5f53\u524dvideo info = " + videoUploadInfo.toString());
        }
        // Called only after setVideoInfo, so the next chain can read the stored model.
        nextChain();
    }

    @Override
    public void onFailed(UploadFileTask task) {
        if (UgcSdk.DEBUG) {
            LogUtils.d("task.Status:" + task.getStatus());
        }

        // Reports with an empty code, which matches none of the PostErrorConstant values, and with
        // no error info.
        handlePostVideoFail("", null, null);
    }

    @Override
    protected void handlePostVideoFail(String code, ErrorLogInfo errorLogInfo, PageInfo pageInfo) {
        // Status 32 is sent before the base handling on every failure path in this class.
        notifyStatusChanged(32);
        super.handlePostVideoFail(code, errorLogInfo, pageInfo);
    }

    /**
     * Sends action vlog_video_upload with size as file_size and the elapsed time in milliseconds
     * as time; the other fields are empty and so are left out.
     */
    public void imageAndVideoUploadSuccessReport(long time, String size) {
        VLogLogHelper.vlogComposeReport("vlog_video_upload", "", "", "", size, String.valueOf(time), "", null);
    }
}
