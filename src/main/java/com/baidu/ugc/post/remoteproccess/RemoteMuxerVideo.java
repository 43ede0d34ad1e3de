/*
 * Runs one video muxing job from a JSON request and relays its progress and result to a single
 * outer listener. onBind must come first: it stores the AR mode, sets the AR brand type, and marks
 * FaceU ready for non-AR video, and startMuxer refuses to run until one of those two flags is set.
 * startMuxer parses the JSON into VideoMuxerData with Gson, records the draft name in
 * UgcFileManager, and starts an editvideo VideoMuxer that calls back into this object. Errors
 * reach the listener's onMuxerFail as Gson-serialized ErrorLogInfo strings.
 */
package com.baidu.ugc.post.remoteproccess;

import android.content.Context;
import android.util.Log;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.VideoMuxer;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.publish.utils.StringUtils;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.LogUtils;
import com.google.gson.Gson;

/**
 * 子进程中合成Video
 */
public class RemoteMuxerVideo implements VideoMuxer.OnMuxerListener {

    /**
     * Created anew on each start that gets past parsing, and null until then, so interruptProcess
     * before any start only clears the draft path.
     */
    private com.baidu.ugc.editvideo.muxer.VideoMuxer mVideoMuxer;
    private VideoMuxer.OnMuxerListener mMuxerListener;
    private static final String TAG = "dddd_RemoteMuxerVideo";
    /**
     * Set only by onBind for non-AR video; onBind sets either this or mIsAr, so the pair tells
     * whether onBind has run.
     */
    private boolean isInitFaceU = false;
    private boolean mIsAr;
    private long mStartTime = 0;

    public void onBind(Context context, boolean isAr) {
        mIsAr = isAr;
        ArSettings.setArBrandType("RemoteMuxerVideo.onBind", isAr ? 1 : 0);

        // 如果是普通视频 就不需要初始化FaceU
        if (!isAr) {
            isInitFaceU = true;
        }
    }

    @Override
    public void onMuxerProgress(int progress) {
        if (mMuxerListener != null) {
            mMuxerListener.onMuxerProgress(progress);
        }
    }

    @Override
    public void onMuxerEnd(String videoPath) {
        // The draft path is cleared before the result is checked, so it is reset on success and on
        // a null path alike.
        UgcFileManager.setDraftFilePath(null);
        if (mMuxerListener != null) {
            // A null path means the muxer finished without output, so it is reported as a failure
            // rather than an end.
            if (videoPath != null) {
                if (UgcSdk.DEBUG) {
                    // Integer division truncates to whole seconds, e.g. 2500 ms logs 2.
                    Log.d(TAG, "REMOTE PROCCESS COST TIME " + (System.currentTimeMillis() - mStartTime) / 1000);
                }
                mMuxerListener.onMuxerEnd(videoPath);
            } else {
                String errMsg = "onMuxerEnd, 预合成失败";
                ErrorLogInfo logInfo = new ErrorLogInfo();
                logInfo.name = "error_mixtrue";
                logInfo.msg = errMsg;
                logInfo.doReport = true;
                logInfo.type = 24;
                mMuxerListener.onMuxerFail(new Gson().toJson(logInfo));
            }
        }
    }

    public void startMuxer(String musuerDataJson) {
        // Passes only after onBind and with a non-empty request; a call before onBind or with an
        // empty string goes to the else branch and fails with the flag and raw JSON in the
        // message.
        if ((isInitFaceU || mIsAr) && !StringUtils.isEmpty(musuerDataJson)) {
            Gson gson = new Gson();
            // The catch covers JSON parse errors and anything thrown while creating or starting
            // the muxer.
            try {
                VideoMuxerData videoMuxerData = gson.fromJson(musuerDataJson, VideoMuxerData.class);
                UgcFileManager.setDraftFilePath(videoMuxerData.getDraftName());
                mVideoMuxer = new com.baidu.ugc.editvideo.muxer.VideoMuxer();
                // Registered before startMuxer so that every muxer callback goes through the
                // overrides below to the outer listener.
                mVideoMuxer.setListener(RemoteMuxerVideo.this);
                mVideoMuxer.startMuxer(videoMuxerData);
                if (UgcSdk.DEBUG) {
                    Log.d(TAG, "REMOTE PROCCESS startMuxer");
                }
                mStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
                if (mMuxerListener != null) {
                    String errMsg = "startMuxer, 开始预合成失败";
                    ErrorLogInfo logInfo = new ErrorLogInfo();
                    logInfo.name = "error_mixtrue";
                    logInfo.msg = errMsg;
                    logInfo.doReport = true;
                    logInfo.type = 24;
                    mMuxerListener.onMuxerFail(new Gson().toJson(logInfo));
                }
            }
        } else {
            if (mMuxerListener != null) {
                String errMsg = "startMuxer, 开始预合成失败 isInitFaceU " + isInitFaceU + "muxerDataJson: " + musuerDataJson;
                ErrorLogInfo logInfo = new ErrorLogInfo();
                logInfo.name = "error_mixtrue";
                logInfo.msg = errMsg;
                logInfo.doReport = true;
                logInfo.type = 24;
                mMuxerListener.onMuxerFail(new Gson().toJson(logInfo));
            }
        }

    }

    public void interruptProcess() {
        // Cleared even when no job has been started.
        UgcFileManager.setDraftFilePath(null);
        if (mVideoMuxer != null) {
            mVideoMuxer.interruptProcess();
        }
    }

    public void setOnMuxerListener(VideoMuxer.OnMuxerListener listener) {
        mMuxerListener = listener;
    }

    @Override
    public void onMuxerAbord() {
        if (mMuxerListener != null) {
            mMuxerListener.onMuxerAbord();
        }
    }

    @Override
    public void onMuxerFail(String errorInfo) {
        UgcFileManager.setDraftFilePath(null);
        if (mMuxerListener != null) {
            mMuxerListener.onMuxerFail(errorInfo);
        }
    }

    @Override
    public void onMuxerStart() {
        if (mMuxerListener != null) {
            mMuxerListener.onMuxerStart();
        }
    }

    @Override
    public void onMuxerMusicEnd() {

    }
}
