/*
 * Sends the publish request for a video already uploaded, on a ThreadPool thread, and answers on
 * the main thread. The request body carries the title, media id, cover URL, video size, optional
 * topic, origin flag and callback parameters. A reply counts as success only when its status is 0
 * and it carries a data object; every other outcome reaches onFailed with an ErrorLogInfo and the
 * status, or -1 when nothing could be read.
 */
package com.baidu.ugc.publish.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.provided.VlogHttpRequest;

import common.utils.ThreadPool;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publish request of the post chain: it names the uploaded video by its media id, with title,
 * cover URL and topic. The result arrives on the main thread.
 */
public class HttpRequestPublishModule {
    /**
     * Command name handed to executeNetworkRequest.
     */
    private static final String PUBLISH_CMD = "vlog/publish";

    /**
     * The uploaded video as the publish request names it: its media id and size in bytes.
     */
    public static class VideoUploadModel implements Serializable {
        public String mediaId;
        /**
         * Kept as a string and sent as video_size; null becomes an empty string.
         */
        public String size;

        @Override
        public String toString() {
            return "VideoUploadModel{mediaId='" + mediaId + "', size=" + size + '}';
        }
    }

    /**
     * The published video as the server returns it.
     */
    public static class PublishResultInfo implements Serializable {
        /**
         * Read from the reply's data object; optString gives an empty string when a key is
         * missing.
         */
        public String vid;
        public String url;
    }

    public interface PublishCallback {
        void onSuccess(PublishResultInfo publishResultInfo);

        /**
         * result is the server's status, -1 when there was no answer.
         */
        void onFailed(ErrorLogInfo errorLogInfo, int result);
    }

    /**
     * Returns at once; callback must not be null, since it is called on the main thread without a
     * check.
     */
    public void requestPublish(final String title, final String videoPath, final String mediaId,
                               final String coverUrl, final TopicSelect topicSelect,
                               final VideoUploadModel uploadModel, final boolean isOrigin,
                               final String callbackParams, final PublishCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                // Stays -1 when the response is empty or cannot be parsed.
                int status = -1;
                PublishResultInfo resultInfo = null;
                // Built before the request so every failure path reports type 22 under one name.
                ErrorLogInfo errorLogInfo = new ErrorLogInfo();
                errorLogInfo.type = 22;
                errorLogInfo.doReport = true;
                errorLogInfo.name = "error_publish";
                try {
                    JSONObject params = new JSONObject();
                    params.put("title", title);
                    params.put("media_id", mediaId);
                    // Null optional values are sent as empty strings, so the keys are always
                    // present.
                    params.put("cover_url", coverUrl == null ? "" : coverUrl);
                    params.put("video_size", uploadModel == null || uploadModel.size == null ? "" : uploadModel.size);
                    // Topic fields are sent only for a topic marked selected.
                    if (topicSelect != null && topicSelect.selected) {
                        params.put("topic_id", topicSelect.id);
                        params.put("topic_name", topicSelect.name);
                    }
                    // The flag is sent as 1 or 0.
                    params.put("is_origin", isOrigin ? 1 : 0);
                    params.put("callback", callbackParams == null ? "" : callbackParams);
                    // A blocking call, which is why the whole request runs on a pool thread.
                    response = VlogHttpRequest.executeNetworkRequest(PUBLISH_CMD, params, true);
                    // An empty response skips parsing: resultInfo stays null and onFailed gets
                    // status -1 and a null msg.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        status = json.optInt("status", -1);
                        JSONObject data = json.optJSONObject("data");
                        // A reply with status 0 but no data object counts as a failure and carries
                        // the server's msg.
                        if (status == 0 && data != null) {
                            resultInfo = new PublishResultInfo();
                            resultInfo.vid = data.optString("vid");
                            resultInfo.url = data.optString("url");
                        } else {
                            errorLogInfo.msg = json.optString("msg");
                        }
                    }
                } catch (JSONException e) {
                    // The raw response goes into the message so unparseable replies can be read in
                    // the report.
                    errorLogInfo.msg = "发布结果无法解析：" + response;
                }
                // Final copies so the main-thread runnable can capture them.
                final PublishResultInfo result = resultInfo;
                final int resultStatus = status;
                // A new Handler on the main looper delivers the result on the main thread whatever
                // pool thread ran the request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(errorLogInfo, resultStatus);
                        }
                    }
                });
            }
        });
    }
}
