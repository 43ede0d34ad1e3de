/*
 * Builds key/value lists for statistics events and hands each to
 * VlogReportManager.doOtherKeyReport, together with an event type such as notice, action, display
 * or click and an action name. The failure, upload-cost and compose reports add step data such as
 * the retry flag, size, time and failure reason. The remaining methods log login-panel,
 * origin-switch and publish-limit events, each tagged with vlog_release under loc or tab.
 */
package com.baidu.ugc.post.newpost;

import android.text.TextUtils;

import com.baidu.ugc.log.ErrorLogInfo;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.publish.upload.HttpRequestPublishModule;
import com.baidu.ugc.publish.upload.UploadVideoTask;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class VLogLogHelper {

    /**
     * Maps the step code to an action: codes 1 and 6 give vlog_compose_fail, 2 and 3 give
     * vlog_upload_fail, and anything else, including an empty or null code, gives
     * vlog_release_fail.
     */
    public static void failReport(String errorCode, ErrorLogInfo errorLogInfo, int isRetry) {
        String action;
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        if (TextUtils.equals(errorCode, PostErrorConstant.PRE_MUXER_VIDEO_ERROR_CODE) || TextUtils.equals(errorCode, PostErrorConstant.RETRY_POST_VIDEO_ERROR_CODE)) {
            action = "vlog_compose_fail";
        } else if (TextUtils.equals(errorCode, PostErrorConstant.PRE_UPLOAD_VIDEO_ERROR_CODE) || TextUtils.equals(errorCode, PostErrorConstant.UPLOAD_COVER_ERROR_CODE)) {
            action = "vlog_upload_fail";
        } else {
            action = "vlog_release_fail";
        }

        // isretry is always sent; size is sent only when UploadVideoTask currently holds an upload
        // model.
        extList.add(new AbstractMap.SimpleEntry<>("isretry", String.valueOf(isRetry)));

        HttpRequestPublishModule.VideoUploadModel videoUploadInfo = UploadVideoTask.getVideoUploadInfo();
        if (videoUploadInfo != null) {
            extList.add(new AbstractMap.SimpleEntry<>("size", String.valueOf(videoUploadInfo.size)));
        }

        // A null error info is replaced, so fail_reason is always present and then holds the
        // toString of a new ErrorLogInfo.
        if (errorLogInfo == null) {
            errorLogInfo = new ErrorLogInfo();
        }
        extList.add(new AbstractMap.SimpleEntry<>("fail_reason", errorLogInfo.toString()));
        VlogReportManager.doOtherKeyReport("notice", action, "", "", null, null, null, "", extList);
    }

    /**
     * Reports whole seconds since startTime, truncated: a start 4500 ms ago gives time 4.
     */
    public static void uploadCostReport(long startTime, int isRetry) {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        long time = (System.currentTimeMillis() - startTime) / 1000;
        extList.add(new AbstractMap.SimpleEntry<>("time", String.valueOf(time)));
        extList.add(new AbstractMap.SimpleEntry<>("isretry", String.valueOf(isRetry)));

        VlogReportManager.doOtherKeyReport("notice", "vlog_upload_suc", "", "", null, null, null, "", extList);
    }

    /**
     * Caller entries come first, then result, sz_time, token_type, fail_reason, file_size and time
     * in that fixed order. Each of these is added only when non-empty, so passing an empty string
     * or null leaves that key out.
     */
    public static void vlogComposeReport(String action, String szTime, String tokenType, String failReason, String fileSize,
                                         String time, String result, List<AbstractMap.SimpleEntry<String, String>> list) {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();

        if (list != null) {
            extList.addAll(list);
        }

        if (!TextUtils.isEmpty(result)) {
            extList.add(new AbstractMap.SimpleEntry<>("result", result));
        }

        if (!TextUtils.isEmpty(szTime)) {
            extList.add(new AbstractMap.SimpleEntry<>("sz_time", szTime));
        }

        if (!TextUtils.isEmpty(tokenType)) {
            extList.add(new AbstractMap.SimpleEntry<>("token_type", tokenType));
        }

        if (!TextUtils.isEmpty(failReason)) {
            extList.add(new AbstractMap.SimpleEntry<>("fail_reason", failReason));
        }

        if (!TextUtils.isEmpty(fileSize)) {
            extList.add(new AbstractMap.SimpleEntry<>("file_size", fileSize));
        }

        // Unlike uploadCostReport, time is passed through in whatever format the caller gives;
        // UploadVideoChain sends milliseconds here.
        if (!TextUtils.isEmpty(time)) {
            extList.add(new AbstractMap.SimpleEntry<>("time", time));
        }
        VlogReportManager.doOtherKeyReport("action", action, null, null, null, null, null, null, extList);
    }

    /**
     * The three login helpers differ only in event type and action: display login_panel, click
     * login_close and click login_suc, the last also carrying the login type.
     */
    public static void logDisPlayLoginPanel() {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new AbstractMap.SimpleEntry<>("loc", "vlog_release"));
        VlogReportManager.doOtherKeyReport("display", "login_panel", null, null, null, null, null, null, extList);
    }

    public static void logCloseLoginPanel() {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new AbstractMap.SimpleEntry<>("loc", "vlog_release"));
        VlogReportManager.doOtherKeyReport("click", "login_close", null, null, null, null, null, null, extList);
    }

    public static void logLoginSuccess(String type) {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new AbstractMap.SimpleEntry<>("loc", "vlog_release"));
        extList.add(new AbstractMap.SimpleEntry<>("type", type));
        VlogReportManager.doOtherKeyReport("click", "login_suc", null, null, null, null, null, null, extList);
    }

    /**
     * status is 1 when origin is switched on and 0 otherwise.
     */
    public static void logOriginBtn(boolean isOrigin) {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new AbstractMap.SimpleEntry<>("tab", "vlog_release"));
        extList.add(new AbstractMap.SimpleEntry<>("status", isOrigin ? "1" : "0"));
        VlogReportManager.doOtherKeyReport("click", "original_btn", null, null, null, null, null, null, extList);
    }

    public static void logOriginTip() {
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new AbstractMap.SimpleEntry<>("tab", "vlog_release"));
        VlogReportManager.doOtherKeyReport("click", "original_instructions", null, null, null, null, null, null, extList);
    }

    /**
     * 发布受限统计
     */
    public static void logForbiddenPublish(int type, String name) {
        // type is sent as its decimal string and name exactly as given.
        List<AbstractMap.SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new AbstractMap.SimpleEntry<>("tab", "vlog_release"));
        extList.add(new AbstractMap.SimpleEntry<>("type", String.valueOf(type)));
        extList.add(new AbstractMap.SimpleEntry<>("name", name));
        VlogReportManager.doOtherKeyReport("notice", "work_limit", null, null, null, null, null, null, extList);
    }
}
