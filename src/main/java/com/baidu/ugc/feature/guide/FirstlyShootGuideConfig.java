/*
 * Decides whether the first-shoot guide view is shown on the capture, preview and publish screens.
 * For logged-in users, getHasShootStatus asks the server whether they have published and keeps the
 * answer in static flags; it stops asking once one reply succeeds. updateFirstShootGuideStatus
 * combines those flags with a start-data switch and a per-screen show limit, and counts each new
 * appearance in shared preferences. Logged-out users skip the server check and are treated as
 * first-time shooters. All state is static and shared by every caller.
 */
package com.baidu.ugc.feature.guide;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.ui.widget.FirstlyShootGuideView;
import com.baidu.ugc.utils.LogUtils;

import common.network.NetworkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次拍摄引导配置
 */
public class FirstlyShootGuideConfig {

    private static final String TAG = "FirstlyShootGuideConfig";

    /**
     * Starts false and becomes true only after a successful reply reports zero recorded videos.
     */
    public static boolean mHasNotPublishVideo = false;
    /**
     * Set only when a reply arrives with status "0", so failed or malformed replies leave it false
     * and the next call requests again.
     */
    public static boolean hasGetShootStatusRequest = false;

    public static final int CAPTURE = 1;
    public static final int PREVIEW = 2;
    public static final int PUBLISH = 3;

    //草稿箱标记是否执行登录操作
    public static final String DRAFT_BOX_LOGIN = "draft_box_login";
    //首次引导中草稿箱标记是否点击了登录
    public static final String GUIDE_ACTION_DRAFT_BOX_LOGIN = "guide_action_draft_box_login";
    public static final String MUSIC_COLLECTION_LOGIN = "collection_music_login";
    public static final String MUSIC_COLLECTION_TAB_LOGIN = "collection_music_tab_login";

    public static boolean isPublishShowedFirstShootGuide = false;
    public static boolean isCaptureShowedFirstShootGuide = false;
    public static boolean isPreviewShowedFirstShootGuide = false;
    /**
     * 首次引导中关注和推荐流数据是否加载返回
     */
    public static boolean isFollowRecordLoadFinished = true;

    /**
     * 获取用户是否发布过视频
     */
    public static void getHasShootStatus(Context ctx, boolean isShowHasPublishToast) {
        // Returns early when logged out or when an earlier reply already succeeded; otherwise it
        // posts a new request.
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin() || hasGetShootStatusRequest) {
            return;
        }
        // The hasrecdvideo parameter value carries the current time in milliseconds.
        String cmd = "visittime=" + System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("hasrecdvideo", cmd);
        VlogHttpRequest.submitPost(UgcSdk.getInstance().getUgcSdkCallback() != null ? UgcSdk.getInstance().getUgcSdkCallback().getApiBase() : "", params, new NetworkCallback() {
            @Override
            public void onload(JSONObject data) {
                LogUtils.i(TAG, "获取用户是否发布过视频onload：" + data.toString());
                if (data.has("hasrecdvideo")) {
                    try {
                        JSONObject recdvideo = data.getJSONObject("hasrecdvideo");
                        // A missing status or data field throws JSONException, which is swallowed,
                        // leaving both flags unchanged.
                        if (recdvideo.getString("status").equals("0")) {
                            hasGetShootStatusRequest = true;
                            int recdVideNum = recdvideo.getJSONObject("data").getInt("recdvideo");
                            // Only the counts 0 and 1 change the flag. For example, 2 keeps
                            // whatever value it had before, which is false on the first reply.
                            if (recdVideNum == 0) {
                                mHasNotPublishVideo = true;
                            } else if (recdVideNum == 1) {
                                mHasNotPublishVideo = false;
                            }
                            // The toast appears only when the caller asked for it and the user is
                            // known to have published.
                            if (isShowHasPublishToast && !mHasNotPublishVideo) {
                                showHasPublishToast();
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailed(String errorCode) {
                LogUtils.i(TAG, "获取用户是否发布过视频onFailed");
            }
        });
    }

    private static void showHasPublishToast() {
        // Needs start data with both switches equal to 1 and non-empty text; otherwise nothing is
        // shown.
        if (UgcSdk.getInstance().getStartData() != null
            && UgcSdk.getInstance().getStartData().firstlyShootTest == 1
            && UgcSdk.getInstance().getStartData().firstlyShootHasPublishedSwitch == 1
            && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().firstlyShootHasPublishedTxt)) {
            MToast.showToastMessage(UgcSdk.getInstance().getStartData().firstlyShootHasPublishedTxt, Toast.LENGTH_LONG);
        }
    }

    /**
     * 根据引导位置更新首次拍摄引导视图的显示状态
     *
     * @return true表示展示，false表示隐藏
     */
    public static boolean updateFirstShootGuideStatus(FirstlyShootGuideView view, int position) {
        // Missing start data counts as the test being off, and the view is then always hidden.
        boolean isFirstShootTest = UgcSdk.getInstance().getStartData() != null && UgcSdk.getInstance().getStartData().firstlyShootTest == 1;
        int maxShowFirstShootGuideTime = 0;
        int showFirstShootGuideCount = 0;
        // Positions 1, 2 and 3 match CAPTURE, PREVIEW and PUBLISH, and each reads its own stored
        // count and limit. Any other position leaves both at 0, so 0 < 0 fails and the view is
        // hidden.
        if (1 == position) {
            showFirstShootGuideCount = UgcSharedPreferences.getShowCaptureTipsNum();
            maxShowFirstShootGuideTime = UgcSdk.getInstance().getStartData() != null ? UgcSdk.getInstance().getStartData().firstlyShootCaptureNum : 0;
        } else if (2 == position) {
            showFirstShootGuideCount = UgcSharedPreferences.getShowPreviewTipsNum();
            maxShowFirstShootGuideTime = UgcSdk.getInstance().getStartData() != null ? UgcSdk.getInstance().getStartData().firstlyShootPreviewNum : 0;
        } else if (3 == position) {
            showFirstShootGuideCount = UgcSharedPreferences.getShowPublishTipsNum();
            maxShowFirstShootGuideTime = UgcSdk.getInstance().getStartData() != null ? UgcSdk.getInstance().getStartData().firstlyShootPublishNum : 0;
        }
        if (UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            // Logged-in users also need a successful status reply reporting no published video.
            // Example: a limit of 3 with a stored count of 2 gives 2 < 3, so the view is shown.
            if (isFirstShootTest && hasGetShootStatusRequest && mHasNotPublishVideo && showFirstShootGuideCount < maxShowFirstShootGuideTime) {
                // The stored count grows only when the view is not yet visible, so repeated calls
                // while it is already showing don't use up the limit.
                if (view.getVisibility() != View.VISIBLE) {
                    if (1 == position) {
                        UgcSharedPreferences.addShowCaptureTipsNum();
                    } else if (2 == position) {
                        UgcSharedPreferences.addShowPreviewTipsNum();
                    } else if (3 == position) {
                        UgcSharedPreferences.addShowPublishTipsNum();
                    }
                }
                view.setVisibility(View.VISIBLE);
                return true;
            } else {
                view.setVisibility(View.GONE);
                return false;
            }
        } else {
            // Logged-out users skip the published-video check; only the test switch and the
            // per-screen limit apply.
            if (isFirstShootTest && showFirstShootGuideCount < maxShowFirstShootGuideTime) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    if (1 == position) {
                        UgcSharedPreferences.addShowCaptureTipsNum();
                    } else if (2 == position) {
                        UgcSharedPreferences.addShowPreviewTipsNum();
                    } else if (3 == position) {
                        UgcSharedPreferences.addShowPublishTipsNum();
                    }
                }
                return true;
            } else {
                view.setVisibility(View.GONE);
                return false;
            }
        }
    }

    /**
     * Logged-out users always count as first-time. Logged-in users count only after a successful
     * reply reported no video.
     */
    public static boolean isFirstShootUser() {
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            return true;
        } else {
            return hasGetShootStatusRequest && mHasNotPublishVideo;
        }
    }
}
