/*
 * Muxing link: checks the muxer data and its source video, sets the output size from the
 * orientation, and hands the data to a RemoteMuxerClient whose callbacks this class receives. Each
 * callback passes a status code to the listener; start and end send compose reports built from the
 * shared logger bean. On success the muxed mp4 path replaces the video path in both the post data
 * and the muxer data, the muxer cache is cleared, and nextChain is posted to SafeHandler. Failures
 * end the chain with PRE_MUXER_VIDEO_ERROR_CODE, while abort only reports a status.
 * mPreMuxerStartTime is shared between the start of muxing and both timing reports.
 */
package com.baidu.ugc.post.newpost.chain;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.localfile.task.VideoLocalStorageTask;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogPostLoggerBean;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.IVLogChain;
import com.baidu.ugc.post.newpost.PostErrorConstant;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.post.remoteproccess.RemoteMuxerClient;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.SafeHandler;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 *预处理合成视频
 */

public class MuxerVLogChain extends BaseVLogChain implements RemoteMuxerClient.OnOuterRemoteMuxerListener {


    /**
     * One client per link instance, created with this object as its listener, so its callbacks
     * land in the methods below.
     */
    private RemoteMuxerClient mRemoteMuxerClient;
    /**
     * Set when muxing starts and reset to 0 after success. For a start at 10,000 ms and success at
     * 14,500 ms, the success report gets 4 (whole seconds) and the end report gets 4500
     * (milliseconds).
     */
    private long mPreMuxerStartTime;

    public MuxerVLogChain(VLogPostManagerData data, int percentage, OnStateChangedListener listener) {
        super(data, percentage, listener);
        mRemoteMuxerClient = new RemoteMuxerClient();
        mRemoteMuxerClient.setOnOuterRemoteMuxerListener(this);
    }

    @Override
    public void handle() {
        super.handle();
        // With no post data or no muxer data the link fails at once and the remote muxer is never
        // contacted.
        if (mVideoPostManagerData == null || mVideoPostManagerData.getVideoMuxerData() == null) {
            // 合成素材为空
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            // Fills in a default message only when msg is empty.
            if (TextUtils.isEmpty(errorLogInfo.msg)) {
                errorLogInfo.msg = "合成素材为空，合成失败";
            }
            handlePostVideoFail(PostErrorConstant.PRE_MUXER_VIDEO_ERROR_CODE, errorLogInfo, null);
            return;
        }

        preProcessingVideo(mVideoPostManagerData.getVideoMuxerData());
    }

    /**
     * The caller has already checked that data is non-null.
     */
    private void preProcessingVideo(VideoMuxerData data) {
        if (PostConstant.DEBUG) {
            Log.i(PostConstant.TAG, "preProcessingVideo = " + data.toString());
        }
        // 合成起始时间
        mPreMuxerStartTime = System.currentTimeMillis();

        // 基本合法性校验：路径非空、文件有效
        boolean isLegalResource = true;
        String videoPath = data.getVideoPath();
        // An empty path or a file rejected by FileUtils.checkFileValid fails the link; the start
        // time has already been recorded by then.
        if (TextUtils.isEmpty(videoPath) || !FileUtils.checkFileValid(videoPath)) {
            isLegalResource = false;
        }
        if (!isLegalResource) {
            // 合法性校验失败
            ErrorLogInfo errorLogInfo = new ErrorLogInfo();
            errorLogInfo.msg = "视频文件无效，合成失败";
            handlePostVideoFail(PostErrorConstant.PRE_MUXER_VIDEO_ERROR_CODE, errorLogInfo, null);
            return;
        }

        FileUtils.checkPostVideoCover(mVideoPostManagerData);

        // 竖版 720x1280，横版 1280x720
        if ("v".equalsIgnoreCase(mVideoPostManagerData.getOrientation())) {
            data.setOutWidth(720);
            data.setOutHeight(1280);
        } else {
            data.setOutWidth(1280);
            data.setOutHeight(720);
        }

        // 开始合成
        mRemoteMuxerClient.startMuxer(data);
    }

    @Override
    public void onMuxerSuccess(String mp4Path) {
        notifyStatusChanged(16);
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "onMuxerSuccess : " + mp4Path);
        }
        notifyStatusChanged(16);
        // 预合成成功，拿到路径
        mVideoPostManagerData.setVideoPath(mp4Path);
        if (mVideoPostManagerData.getVideoMuxerData() != null) {
            mVideoPostManagerData.getVideoMuxerData().setVideoPath(mp4Path);
        }

        // 合成成功日志上报
        List<AbstractMap.SimpleEntry<String, String>> extra = new ArrayList<>();
        // Integer division drops the remainder, so 4,999 ms reports as 4.
        long cost = (System.currentTimeMillis() - mPreMuxerStartTime) / 1000;
        extra.add(new AbstractMap.SimpleEntry<>("time", String.valueOf(cost)));

        // 记录日志
        VlogReportManager.doOtherKeyReport("notice", "vlog_compose_suc", "", "", null, null, null, "", extra);
        String mediaInfo = "";
        // A failure to read media info is ignored; mediaInfo stays empty and the success path
        // continues.
        try {
            // 获取媒体信息
            mediaInfo = MediaCommonUtils.getMediaInfo(mp4Path).toString();
        } catch (Exception e) {

        }
        // 合成结束统计上报
        onMuxerEndReport(true, "", mediaInfo);

        boolean isOnlyCompose = false;
        if (mVideoPostManagerData != null) {
            isOnlyCompose = mVideoPostManagerData.isOnlyCompose();
        }
        // The local storage task runs unless the post is marked as compose-only; null post data
        // counts as not compose-only.
        if (!isOnlyCompose) {
            VideoLocalStorageTask videoLocalStorageTask = new VideoLocalStorageTask();
            videoLocalStorageTask.execute(mp4Path);
        }

        mPreMuxerStartTime = 0;

        // The muxer cache is cleared before the next link is scheduled.
        UgcFileManager.removeMuxerCacheFile();
        // 下一步. Muxer callbacks arrive on a binder thread; the next link starts its progress
        // animator, which needs the main thread.
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                nextChain();
            }
        });
    }

    @Override
    public void onMuxerFail(ErrorLogInfo errorLogInfo) {
        // The end report gets the error's text, or an empty string when no info was given.
        String errorText = errorLogInfo != null ? errorLogInfo.toString() : "";
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "onMuxerFail : " + errorText);
        }
        notifyStatusChanged(14);
        // 合成结束统计上报
        onMuxerEndReport(false, errorText, "");

        // 先设置默认错误信息
        if (errorLogInfo == null) {
            // Replaces a null argument so the listener always receives an ErrorLogInfo.
            errorLogInfo = new ErrorLogInfo();
        }
        if (TextUtils.isEmpty(errorLogInfo.msg)) {
            errorLogInfo.msg = "合成失败，SDK未返回错误信息";
        }
        // The failure ends the chain here because nextChain is never called.
        handlePostVideoFail(PostErrorConstant.PRE_MUXER_VIDEO_ERROR_CODE, errorLogInfo, null);

    }

    @Override
    public void onMuxerAbort() {
        // Abort only reports a status: there is no failure callback, no end report and no
        // nextChain.
        notifyStatusChanged(15);
    }

    @Override
    public void onMuxerProgress(int progress) {
        if (PostConstant.DEBUG) {
            Log.d(PostConstant.TAG, "onMuxerProgress: " + progress);
        }
        // The status is sent on every progress tick, just before the progress itself, which is
        // paired with this link's weight.
        notifyStatusChanged(13);
        // 通知进度更新
        notifyPostProgress(progress);
    }

    @Override
    public void onMuxerStart() {
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "onMuxerStart");
        }
        notifyStatusChanged(12);
        List<AbstractMap.SimpleEntry<String, String>> extra = new ArrayList<>();

        String duration = "";
        // With no logger bean, extra stays empty and duration stays "", but the start report is
        // still sent.
        VLogPostLoggerBean vLogPostLoggerBean = PostVLogManager.getInstance().getVLogPostLoggerBean();
        if (vLogPostLoggerBean != null) {
            extra.add(new AbstractMap.SimpleEntry<>("use_music", vLogPostLoggerBean.useMusic));
            extra.add(new AbstractMap.SimpleEntry<>("is_handle", vLogPostLoggerBean.isHandle));
            extra.add(new AbstractMap.SimpleEntry<>("is_audio_track", vLogPostLoggerBean.isAudioTrack));
            extra.add(new AbstractMap.SimpleEntry<>("use_topic", vLogPostLoggerBean.useTopic));
            extra.add(new AbstractMap.SimpleEntry<>("use_filter", vLogPostLoggerBean.useFilter));
            extra.add(new AbstractMap.SimpleEntry<>("use_subtitle", vLogPostLoggerBean.useSubtitle));
            extra.add(new AbstractMap.SimpleEntry<>("is_rotated", vLogPostLoggerBean.isRotated));
            extra.add(new AbstractMap.SimpleEntry<>("is_moved", vLogPostLoggerBean.isMoved));
            extra.add(new AbstractMap.SimpleEntry<>("from_source", vLogPostLoggerBean.fromSource));
            extra.add(new AbstractMap.SimpleEntry<>("mute_status", vLogPostLoggerBean.muteStatus));
            extra.add(new AbstractMap.SimpleEntry<>("type", vLogPostLoggerBean.type));
            extra.add(new AbstractMap.SimpleEntry<>("from", vLogPostLoggerBean.pageFrom));
            extra.add(new AbstractMap.SimpleEntry<>("model_id", vLogPostLoggerBean.modelId));
            extra.add(new AbstractMap.SimpleEntry<>("theme_id", vLogPostLoggerBean.themeId));
            extra.add(new AbstractMap.SimpleEntry<>("mv_template_id", vLogPostLoggerBean.modelId));
            extra.add(new AbstractMap.SimpleEntry<>("source", vLogPostLoggerBean.source));
            extra.add(new AbstractMap.SimpleEntry<>("album_type", vLogPostLoggerBean.albumType));
            extra.add(new AbstractMap.SimpleEntry<>("vid", vLogPostLoggerBean.vid));
            duration = vLogPostLoggerBean.totalDuration;
        }
        VLogLogHelper.vlogComposeReport("vlog_compose_start", duration, "",
                "", "", duration, "", extra);
    }

    /**
     * fileSize is read from the muxer data's video path, which after success is the new mp4 (set
     * in onMuxerSuccess) and after failure is still the source video.
     */
    public void onMuxerEndReport(boolean result, String error, String mediaInfo) {
        List<AbstractMap.SimpleEntry<String, String>> extra = new ArrayList<>();
        long cost = System.currentTimeMillis() - mPreMuxerStartTime;
        String fileSize = "";
        if (mVideoPostManagerData != null && mVideoPostManagerData.getVideoMuxerData() != null) {
            fileSize = "" + FileUtils.getFileSize(mVideoPostManagerData.getVideoMuxerData().getVideoPath());
        }
        String duration = "";
        VLogPostLoggerBean vLogPostLoggerBean = PostVLogManager.getInstance().getVLogPostLoggerBean();
        if (vLogPostLoggerBean != null) {
            extra.add(new AbstractMap.SimpleEntry<>("use_music", vLogPostLoggerBean.useMusic));
            extra.add(new AbstractMap.SimpleEntry<>("is_handle", vLogPostLoggerBean.isHandle));
            extra.add(new AbstractMap.SimpleEntry<>("is_audio_track", vLogPostLoggerBean.isAudioTrack));
            extra.add(new AbstractMap.SimpleEntry<>("use_topic", vLogPostLoggerBean.useTopic));
            extra.add(new AbstractMap.SimpleEntry<>("use_filter", vLogPostLoggerBean.useFilter));
            extra.add(new AbstractMap.SimpleEntry<>("use_subtitle", vLogPostLoggerBean.useSubtitle));
            extra.add(new AbstractMap.SimpleEntry<>("is_rotated", vLogPostLoggerBean.isRotated));
            extra.add(new AbstractMap.SimpleEntry<>("is_moved", vLogPostLoggerBean.isMoved));
            extra.add(new AbstractMap.SimpleEntry<>("from_source", vLogPostLoggerBean.fromSource));
            // picVideo goes through String.valueOf, while the other fields are passed as they are.
            extra.add(new AbstractMap.SimpleEntry<>("pic_video", String.valueOf(vLogPostLoggerBean.picVideo)));
            extra.add(new AbstractMap.SimpleEntry<>("mute_status", vLogPostLoggerBean.muteStatus));
            extra.add(new AbstractMap.SimpleEntry<>("media_data", mediaInfo));
            extra.add(new AbstractMap.SimpleEntry<>("type", vLogPostLoggerBean.type));
            extra.add(new AbstractMap.SimpleEntry<>("from", vLogPostLoggerBean.pageFrom));
            extra.add(new AbstractMap.SimpleEntry<>("model_id", vLogPostLoggerBean.modelId));
            extra.add(new AbstractMap.SimpleEntry<>("theme_id", vLogPostLoggerBean.themeId));
            extra.add(new AbstractMap.SimpleEntry<>("mv_template_id", vLogPostLoggerBean.modelId));
            extra.add(new AbstractMap.SimpleEntry<>("source", vLogPostLoggerBean.source));
            extra.add(new AbstractMap.SimpleEntry<>("album_type", vLogPostLoggerBean.albumType));
            extra.add(new AbstractMap.SimpleEntry<>("vid", vLogPostLoggerBean.vid));
            duration = vLogPostLoggerBean.totalDuration;
        }
        // The outcome is sent as "1" for success and "0" for failure, and cost is in milliseconds.
        VLogLogHelper.vlogComposeReport("vlog_compose_end", duration,
                "", error, fileSize, String.valueOf(cost), result ? "1" : "0", extra);
    }


}
