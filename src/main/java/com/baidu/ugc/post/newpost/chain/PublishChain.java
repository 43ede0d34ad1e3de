/*
 * Runs the publish step of the post chain. It gathers the title, video path, cover URL, topic,
 * upload model and callback JSON from the shared post data, sends one publish request, and takes
 * the result through the PublishCallback methods. While the request runs, an animated progress
 * value climbs from 0 toward mProgressAnimatorMax and is pushed through notifyPostProgress.
 * Success jumps the bar to mProgressMax, resets the upload cache and continues with nextChain().
 * Failure cancels the animation and hands handlePostVideoFail an error log whose message falls
 * back to a JSON summary of the local video. Both outcomes are reported with the time elapsed
 * since the request began.
 */
package com.baidu.ugc.post.newpost.chain;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.media.MetadataRetriever;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogPostLoggerBean;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.IVLogChain;
import com.baidu.ugc.post.newpost.PostErrorConstant;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.publish.upload.HttpRequestPublishModule;
import com.baidu.ugc.publish.upload.ProcessCacheManager;
import com.baidu.ugc.publish.upload.UploadManager;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.SafeHandler;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布视频
 */
public class PublishChain extends BaseVLogChain implements HttpRequestPublishModule.PublishCallback {

    private static final String TAG = "PublishChain";
    /**
     * Animator created by startPlayProgress and cancelled by stop or finish; it is only touched
     * inside runnables posted to SafeHandler.
     */
    private ValueAnimator mProgressAnimator;

    /**
     * Last progress value sent out, so animator frames that round to the same integer are not
     * forwarded again.
     */
    private int mProgressValue;
    /**
     * Set when an animation starts and cleared only by stopPlayProgress; while it is true, further
     * startPlayProgress calls do nothing.
     */
    private boolean mIsProgressStart;
    protected int mProgressMax = 100;
    /**
     * The animation stops at 95, so the bar never shows 100 until finishPlayProgress reports
     * mProgressMax after a real success.
     */
    protected int mProgressAnimatorMax = 95;
    /**
     * Set just before the request is sent; publishReport subtracts it to get the elapsed publish
     * time.
     */
    private long mStartPublishTime;

    public PublishChain(VLogPostManagerData videoPostManagerData, int i, IVLogChain.OnStateChangedListener onStateChangedListener) {
        super(videoPostManagerData, i, onStateChangedListener);

    }

    @Override
    public void handle() {
        super.handle();

        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "PublishChain handle");
        }
        // Status 40 is sent before the request, 43 on success and 41 on failure, so listeners see
        // this step begin before any result arrives.
        notifyStatusChanged(40);
        // A 1000 ms animation, so the bar reaches 95 about one second in and then waits there for
        // the response.
        startPlayProgress(1000);

        String title = mVideoPostManagerData.getTitle();
        String videoPath = mVideoPostManagerData.getVideoPath();
        String coverUrl = mVideoPostManagerData.getVideoCoverUrl();
        TopicSelect topicSelect = mVideoPostManagerData.getTopicSelect();
        HttpRequestPublishModule.VideoUploadModel uploadModel = mVideoPostManagerData.getVideoInfo();
        // A missing upload model sends an empty media id instead of null.
        String uploadMediaId = (uploadModel == null ? "" : uploadModel.mediaId);
        boolean isOrigin = mVideoPostManagerData.isOrigin();
        VLogPostLoggerBean bean = PostVLogManager.getInstance().getVLogPostLoggerBean();
        String callbackParams = mVideoPostManagerData.getCallback();
        // The callback JSON gains a templateId taken from the logger bean's modelId. Example:
        // callback {"a":1} with modelId m becomes an object holding a and templateId m. If the
        // callback is empty, the bean is missing or the text is not valid JSON, an empty string is
        // sent instead.
        if (!TextUtils.isEmpty(callbackParams) && bean != null) {
            try {
                JSONObject jsonObject = new JSONObject(callbackParams);
                jsonObject.put("templateId", bean.modelId);
                callbackParams = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                callbackParams = "";
            }
        } else {
            callbackParams = "";
        }

        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "PublishChain video info media id = " + (uploadModel == null ? null : uploadModel.mediaId));
            Log.e(PostConstant.TAG, "PublishChain post data media id = " + uploadMediaId);
        }

        // Captured immediately before the request, so the reported duration covers only the
        // publish call and its reply.
        mStartPublishTime = System.currentTimeMillis();
        HttpRequestPublishModule httpRequestPublishModule = new HttpRequestPublishModule();
        // This object is passed as the callback, so the result arrives at onSuccess or onFailed.
        httpRequestPublishModule.requestPublish(title, videoPath, uploadMediaId, coverUrl, topicSelect, uploadModel, isOrigin, callbackParams, this);
    }

    private void setVideoPublishError(ErrorLogInfo errorLogInfo, int videoState) {
        // The failure goes to the base chain with the publish error code, and the progress
        // animation is then cancelled on the handler.
        handlePostVideoFail(PostErrorConstant.PUBLISH_VIDEO_ERROR_CODE, errorLogInfo, null);
        stopPlayProgress();
    }

    private void setVideoPublishSuccess(HttpRequestPublishModule.PublishResultInfo publishResultInfo) {
        // The cache is cleared first; progress is driven to the maximum only after that.
        resetCacheBeanAndFile();
        deleteDraftData();
        finishPlayProgress();
    }

    private void deleteDraftData() {
    }

    /**
     * initBean is called on the same shared cache bean that UploadCoverChain marks with
     * completeUploadImage, and UploadManager is then told the publish succeeded.
     */
    private void resetCacheBeanAndFile() {
        ProcessCacheManager.getInstance().uploadCacheBean.initBean();
        UploadManager.getInstance().publishSuccess();
    }

    @Override
    public void onSuccess(HttpRequestPublishModule.PublishResultInfo extraData) {
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "PublishChain onSuccess");
        }
        // 打点
        publishReport(true, "", mVideoPostManagerData.getFrom());
        notifyStatusChanged(43);

        // A null result still advances the chain, but it skips the cache reset and leaves progress
        // at the last animated value instead of 100.
        if (extraData != null) {
            setVideoPublishSuccess(extraData);
        }
        nextChain();
    }

    @Override
    public void onFailed(ErrorLogInfo errorLogInfo, int result) {
        if (PostConstant.DEBUG) {
            Log.e(PostConstant.TAG, "PublishChain onFailed = " + result);
        }
        // 打点
        publishReport(false, errorLogInfo == null ? "" : errorLogInfo.toString(), mVideoPostManagerData.getFrom());
        notifyStatusChanged(41);

        // The base failure handler always receives a non-null ErrorLogInfo. When the message is
        // empty, it becomes the local video summary for stage 16.
        if (errorLogInfo == null) {
            errorLogInfo = new ErrorLogInfo();
        }
        if (TextUtils.isEmpty(errorLogInfo.msg)) {
            final int publishStage = 16;
            errorLogInfo.msg = getPublishVideoInfo(publishStage);
        }
        setVideoPublishError(errorLogInfo, result);
    }

    /**
     * Returns the summary JSON only when the video file exists. Null post data, a missing file, or
     * any exception while reading duration or size gives an empty string.
     */
    private String getPublishVideoInfo(int publishStage) {
        try {
            if (mVideoPostManagerData != null) {
                if (FileUtils.isExistFile(mVideoPostManagerData.getVideoPath())) {
                    new MetadataRetriever();
                    long videoDuration = MetadataRetriever.extractFileDuration(mVideoPostManagerData.getVideoPath());
                    long videoSize = new File(mVideoPostManagerData.getVideoPath()).length();
                    // An albumType of -1 is written into the type field.
                    return getUploadedVideoInfo(videoDuration, videoSize, publishStage, -1);
                }

            }
        } catch (Exception e) {
            // do nothing
        }

        return "";
    }

    /**
     * Builds a flat JSON object from duration, size, stage, type and the configured maxDuration,
     * which is -1 when there is no start data. Example: duration 15000, size 2048000 and stage 16
     * with no start data give video_duration 15000, video_size 2048000, user_duration -1, stage 16
     * and type -1.
     */
    private String getUploadedVideoInfo(long duration, long size, int publishStage, int albumType) {
        long maxDuration = -1;
        if (UgcSdk.getInstance().getStartData() != null) {
            maxDuration = UgcSdk.getInstance().getStartData().maxDuration;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_duration", duration);
            jsonObject.put("video_size", size);
            jsonObject.put("user_duration", maxDuration);
            jsonObject.put("stage", publishStage);
            jsonObject.put("type", albumType);
        } catch (JSONException e) {
            // do nothing
        }

        return jsonObject.toString();
    }

    /**
     * 开始进度条效果展示
     */
    public void startPlayProgress(final int duration) {
        // All progress work is posted to SafeHandler, so start, stop and finish run in the order
        // they were posted. A stop posted after a start therefore cancels the animator that start
        // created.
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (UgcSdk.DEBUG) {
                    Log.d(TAG, "startPlayProgress");
                }
                //同一时刻，只允许开启一个进度动画
                if (mIsProgressStart) {
                    return;
                }
                mIsProgressStart = true;
                // Progress restarts at 0, and listeners receive that 0 before the first animation
                // frame.
                mProgressValue = 0;
                notifyPostProgress(mProgressValue);
                mProgressAnimator = ValueAnimator.ofInt(0, mProgressAnimatorMax);
                mProgressAnimator.setDuration(duration);
                mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Frames that arrive after stopPlayProgress has cleared the flag are
                        // dropped.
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
        });
    }

    /**
     * 停止进度条效果展示
     */
    public void stopPlayProgress() {
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (UgcSdk.DEBUG) {
                    Log.d(TAG, "stopPlayProgress");
                }
                // Clearing the flag also lets a later startPlayProgress create a new animation.
                mIsProgressStart = false;
                if (mProgressAnimator != null) {
                    mProgressAnimator.cancel();
                }
            }
        });
    }

    /**
     * 结束进度条效果展示
     */
    protected void finishPlayProgress() {
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (UgcSdk.DEBUG) {
                    Log.d(TAG, "finishPlayProgress");
                }
                // Unlike stop, finish leaves mIsProgressStart true, so a later startPlayProgress
                // on this instance returns early.
                if (mProgressAnimator != null) {
                    mProgressAnimator.cancel();
                }

                // Reports the maximum directly, replacing whatever value the animation had
                // reached.
                notifyPostProgress(mProgressMax);
            }
        });
    }

    public void publishReport(boolean success, String errorMsg, String from) {

        // Elapsed time since handle() set mStartPublishTime just before the request.
        long duration = System.currentTimeMillis() - mStartPublishTime;
        List<AbstractMap.SimpleEntry<String, String>> entries = new ArrayList<>();
        VLogPostLoggerBean bean = PostVLogManager.getInstance().getVLogPostLoggerBean();
        // Logger fields are added only when a bean exists. The caller's from value is always
        // appended last, so with a bean the list holds two from entries, the bean's pageFrom
        // first.
        if (bean != null) {
            entries.add(new AbstractMap.SimpleEntry<String, String>("use_music", bean.useMusic));
            entries.add(new AbstractMap.SimpleEntry<String, String>("is_handle", bean.isHandle));
            entries.add(new AbstractMap.SimpleEntry<String, String>("is_audio_track", bean.isAudioTrack));
            entries.add(new AbstractMap.SimpleEntry<String, String>("use_topic", bean.useTopic));
            entries.add(new AbstractMap.SimpleEntry<String, String>("use_filter", bean.useFilter));
            entries.add(new AbstractMap.SimpleEntry<String, String>("use_subtitle", bean.useSubtitle));
            entries.add(new AbstractMap.SimpleEntry<String, String>("is_rotated", bean.isRotated));
            entries.add(new AbstractMap.SimpleEntry<String, String>("is_moved", bean.isMoved));
            entries.add(new AbstractMap.SimpleEntry<String, String>("pic_video", String.valueOf(bean.picVideo)));
            entries.add(new AbstractMap.SimpleEntry<String, String>("from_source", bean.fromSource));
            entries.add(new AbstractMap.SimpleEntry<String, String>("mute_status", bean.muteStatus));
            entries.add(new AbstractMap.SimpleEntry<String, String>("model_id", bean.modelId));
            entries.add(new AbstractMap.SimpleEntry<String, String>("from", bean.pageFrom));
            String mediaId = "";
            // The media id falls back to an empty string when the post data or its upload model is
            // missing.
            if (mVideoPostManagerData != null && mVideoPostManagerData.getVideoInfo() != null) {
                mediaId = mVideoPostManagerData.getVideoInfo().mediaId;
            }
            entries.add(new AbstractMap.SimpleEntry<String, String>("media_id", mediaId));
            entries.add(new AbstractMap.SimpleEntry<String, String>("theme_id", bean.themeId));
            entries.add(new AbstractMap.SimpleEntry<String, String>("mv_template_id", bean.modelId));
            entries.add(new AbstractMap.SimpleEntry<String, String>("source", bean.source));
            entries.add(new AbstractMap.SimpleEntry<String, String>("album_type", bean.albumType));
            entries.add(new AbstractMap.SimpleEntry<String, String>("vid", bean.vid));
        }

        entries.add(new AbstractMap.SimpleEntry<String, String>("from", from));

        // success is sent as "1" or "0", and the duration as a decimal string.
        VLogLogHelper.vlogComposeReport(
                "vlog_publish",
                "",
                "",
                errorMsg,
                "",
                String.valueOf(duration),
                success ? "1" : "0",
                entries);
    }


}
