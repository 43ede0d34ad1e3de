/*
 * Requests upload credentials for a list of files from the server and turns the JSON reply into an
 * STSInfo. Both public entry points pass a type string to one private request method. That method
 * blocks on the calling thread, marks the caller's ErrorLogInfo for reporting up front, and writes
 * a message into it on each failure path. Callers get null on any failure and find the reason in
 * errorLogInfo.msg.
 */
package com.baidu.ugc.publish.upload;

import android.text.TextUtils;

import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.provided.VlogHttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for upload credentials (STS) for a batch of files. Runs on the calling thread.
 */
public class HttpRequestTokenModule {
    private static final String TOKEN_CMD = "vlog/uploadtoken";

    /**
     * STS credentials and where to put the files: bucket and object key; for a video also its
     * media id, for an image the cover URL it will have.
     */
    public static class STSInfo {
        public String ak;
        public String sk;
        public String token;
        public String bucket;
        public String bosobject;
        public String mediaId;
        public String coverUrl;
        /**
         * request never fills this map, so it stays empty on every STSInfo built here.
         */
        public Map<String, BosInfo> map = new HashMap<>();

        public static class BosInfo {
            public String bucket;
            public String bosobject;
        }

        @Override
        public String toString() {
            return "STSInfo{bucket=" + bucket + ", bosobject=" + bosobject + ", mediaId=" + mediaId
                    + ", coverUrl=" + coverUrl + '}';
        }
    }

    /**
     * Credentials for videos (isVideo) or images; null on failure, with errorLogInfo filled in.
     */
    public STSInfo requestToken(ErrorLogInfo errorLogInfo, List<String> files, boolean isVideo) {
        return request(errorLogInfo, files, isVideo ? "video" : "image");
    }

    public STSInfo requestAudioToken(ErrorLogInfo errorLogInfo, List<String> files) {
        return request(errorLogInfo, files, "audio");
    }

    private STSInfo request(ErrorLogInfo errorLogInfo, List<String> files, String type) {
        // These three fields are set before the call, so on success the ErrorLogInfo also keeps
        // doReport true and this type and name; only msg differs between outcomes.
        errorLogInfo.type = 24;
        errorLogInfo.doReport = true;
        errorLogInfo.name = "error_token";
        String response = null;
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            // The list is sent as one comma-joined string: ["a.mp4", "b.jpg"] becomes
            // "a.mp4,b.jpg". A null list is sent as an empty string.
            params.put("files", files == null ? "" : TextUtils.join(",", files));
            response = VlogHttpRequest.executeNetworkRequest(TOKEN_CMD, params, true);
            if (TextUtils.isEmpty(response)) {
                errorLogInfo.msg = "获取上传凭证失败：无响应";
                return null;
            }
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // A missing status reads as -1, so a reply passes only with status 0 and a data
            // object.
            if (json.optInt("status", -1) != 0 || data == null) {
                errorLogInfo.msg = "获取上传凭证失败：" + json.optString("msg");
                return null;
            }
            STSInfo stsInfo = new STSInfo();
            stsInfo.ak = data.optString("ak");
            stsInfo.sk = data.optString("sk");
            stsInfo.token = data.optString("token");
            stsInfo.bucket = data.optString("bucket");
            stsInfo.bosobject = data.optString("bosobject");
            stsInfo.mediaId = data.optString("mediaid");
            stsInfo.coverUrl = data.optString("cover_url");
            // optString gives "" for a missing key, so this catches absent ak, sk or token.
            // Bucket, object key, media id and cover URL are not checked and may come back empty.
            if (TextUtils.isEmpty(stsInfo.ak) || TextUtils.isEmpty(stsInfo.sk) || TextUtils.isEmpty(stsInfo.token)) {
                errorLogInfo.msg = "获取上传凭证失败：凭证不完整";
                return null;
            }
            return stsInfo;
        } catch (JSONException e) {
            errorLogInfo.msg = "获取上传凭证失败：" + response;
            return null;
        }
    }
}
