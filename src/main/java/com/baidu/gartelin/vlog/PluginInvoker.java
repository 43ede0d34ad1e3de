/*
 * Acts as the plugin-side entry point for calls from the host that arrive by string name. invoke
 * checks the name, initialises Capture, then routes to one handler. Each handler unpacks the JSON
 * argument and drives the video SDK, the draft database or the album manager. Results come back in
 * two ways: a code and a string through the per-call InvokeCallback and, for draft and album data,
 * a JSON payload pushed through UgcSdk's UgcSdkCallback. A listener passed with "register" is kept
 * in a static field that PluginListenerPoster reads to send events later, so "register" must run
 * before those events can be delivered.
 */
package com.baidu.gartelin.vlog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.plugin.bridge.PluginInvokeHolder;
import com.baidu.searchbox.plugin.api.IPluginInvoker;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;
import com.baidu.ugc.Capture;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.bean.LocalAlbumInfo;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.DraftManager;
import com.baidu.ugc.drafs.model.DraftEntity;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.drafs.model.VideoDraftBean;
import com.baidu.ugc.drafs.model.VlogAlbumEntity;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.feature.guide.FirstlyShootGuideConfig;
import com.baidu.ugc.localfile.albummanager.LocalAlbumDataManager;
import com.baidu.ugc.media.MetadataRetriever;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.VideoClipper;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only instance fields are mFolder and set; the other handlers use static state and
 * singletons.
 */
public class PluginInvoker implements IPluginInvoker {

    private static final String TAG = "PluginInvoker";
    /**
     * Outcome states for reported results; isPublishVideo sends STATUS_FAIL as its code and
     * carries its actual answer in the result string.
     */
    public static final int STATUS_FAIL = 0; // 失败
    public static final int STATUS_SUC = 1; // 成功
    public static final int STATUS_PROGRESS = 2; // 进行中
    public static final int STATUS_ABORT = 3; // 中止

    /**
     * Static, so one listener is shared by every instance. It is set by "register", cleared by
     * "unregister", and read by PluginListenerPoster to push events back. "register" and
     * "unregister" also set PluginInvokeHolder.invokeListener, the slot the ugc side reads.
     */
    public static InvokeListener mInvokeListener;
    /**
     * Draft child folder where checkVideo writes its trial clip; it is resolved through
     * UgcFileManager on first use and reused after that.
     */
    private File mFolder;

    /**
     * Returned as-is by getMethodList, so callers share this same TreeSet, which keeps its names
     * in sorted order.
     */
    private Set<String> set = new TreeSet<String>();

    /**
     * Message sent with code -1 when invoke gets no method name; INVOKE_SUCCESS is its counterpart
     * text.
     */
    public static final String INVOKE_SUCCESS = "调用成功";

    public static final String INVOKE_FAILED = "调用失败";

    /**
     * Values for the "methodid" field of events built by PluginListenerPoster, so the receiver can
     * tell event kinds apart; the poster uses PUBLISHMANAGER_LISTENER and AR_DATA_INIT_FAIL.
     */
    public static final int PUBLISHMANAGER_LISTENER = 101; //返回给hk的视频的返回监听
    public static final int DB_UPDATE_CALLBACK_LISTENER = 102; //返回给hk视频编辑页面的数据库监听
    public static final int VIDEO_UPLOAD_LINKAGE_LISTENER = 103; //返回给hk的视频的返回监听
    public static final int VIDEO_UPLOAD_PROGRESS_LISTENER = 104; //返回给hk的视频的返回监听
    public static final int START_MUX_VIDEO_LISTENER = 105; //返回给hk的合成监听
    public static final int ABORT_MUX_VIDEO_LISTENER = 106; //返回给hk的合成监听
    public static final int START_REVERT_VIDEO_LISTENER = 107; //返回给hk的倒放监听
    public static final int AR_DATA_INIT_FAIL = 108;

    /**
     * Duration bounds used by checkVideo: a length at or below the minimum, or above the maximum,
     * is rejected, so 3000 fails while 3001 passes.
     */
    private static final int SHORT_VIDEO_MAX_TIME_LONG = 600000;
    private static final int SHORT_VIDEO_MIN_TIME_LONG = 3000;
    /**
     * Second argument of the trial clipVideo call in checkVideo; CFG_CHECK_FILE_NAME names that
     * trial output inside mFolder.
     */
    private static final int CUT_CURATION = 500000;
    private static final String CFG_CHECK_FILE_NAME = "checking.mp4";

    // ======= methodName =======

    @Deprecated
    private static final String METHOD_NAME_IS_PUBLISH_VIDEO = "isPublishVideo";
    /**
     * Method names accepted by invoke; each is compared with equals against the incoming name, so
     * matching is exact and case-sensitive.
     */
    private static final String METHOD_NAME_START_SHOOT = "startShootActivity";
    private static final String METHOD_NAME_START_CAPTURE = "startCaptureActivity";
    private static final String METHOD_NAME_START_VIDEOEDITACITVITY = "startVideoEditActivity";
    private static final String METHOD_NAME_UPDATE_TOPIC = "updateTopic";
    private static final String METHOD_NAME_SET_TDATA = "setData";
    private static final String METHOD_NAME_RETRY_OF_POST_MANAGER = "retryOfPostManager";
    private static final String METHOD_NAME_RELEASE_OF_POST_MANAGER = "releaseOfPostManager";
    private static final String METHOD_NAME_REGISTER = "register";
    private static final String METHOD_NAME_UN_REGISTER = "unregister";
    private static final String METHOD_NAME_ON_LIGIN_CHANGED = "onLiginChanged";
    private static final String METHOD_NAME_UPDATE_DRAFT_ID = "updateDraftwithUserId";
    private static final String METHOD_NAME_GET_VIDEO_POST_MANAGER_DATA_PATH = "getVideoPostManagerDataPath";

    private static final String METHOD_NAME_LOGIN_FOR_FIRST_SHOOT_GUIDE = "loginForFirstlyShootGuide";

    private static final String METHOD_NAME_GET_TOP1_DRAFT_ENTITY = "getTop1DraftEntity";
    private static final String METHOD_NAME_GET_DRAFT_ENTITY_LIST = "getDraftEntityList";
    private static final String METHOD_NAME_DELETE_DRAFTS = "deleteDrafts";
    private static final String METHOD_NAME_DELETE_ALL_DRAFTS = "deleteAllDrafts";
    private static final String METHOD_NAME_RELEASE_DATA = "releaseData";

    private static final String METHOD_NAME_GET_VLOG_ALBUM_ENTITY_LIST = "getVlogAlbumEntityList";
    private static final String METHOD_NAME_CLICK_VLOG_ALBUM_ENTITY = "clickVlogAlbumEntity";


    /**
     * 返回插件接口实现类的方法名集合
     */
    public Set<String> getMethodList() {
        // Hands out the live set, not a copy, so changes made by a caller show up here.
        return set;
    }

    /**
     * 插件接口实现类通过该方法，调用宿主的方法
     *
     * @param context    上下文对象
     * @param pluginId   UGC
     * @param methodName 要调用的方法名
     * @param jsonParam  请求参数组成的json
     * @param callback   回调函数，方法执行结果，通过相关接口返回，插件接收
     * @param listeners  data change
     */
    public void invoke(Context context, String pluginId, String methodName,
                       String jsonParam, InvokeCallback callback, InvokeListener[] listeners) {
        // A null or empty name is refused with code -1 before Capture.init runs, so no handler or
        // SDK setup happens.
        if (TextUtils.isEmpty(methodName)) {
            if (callback != null) {
                callback.onResult(-1, INVOKE_FAILED);
            }
            return;
        }
        // Runs for every non-empty name, including names that match no branch, so the capture SDK
        // is set up before any handler touches it.
        Capture.init(context);
        // Launch-style branches report code 0 as soon as the handler returns, even when the
        // handler stopped early because a publish was in progress or the JSON was bad.
        if (METHOD_NAME_START_CAPTURE.equals(methodName)) {
            startCaptureActivity(context,jsonParam);
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else if (METHOD_NAME_START_VIDEOEDITACITVITY.equals(methodName)) {
            startVideoEditActivity(context,jsonParam);
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else if (METHOD_NAME_UPDATE_TOPIC.equals(methodName)) {
            updateSelectTopic(jsonParam);
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else if (METHOD_NAME_IS_PUBLISH_VIDEO.equals(methodName)) {
            // This handler, like the draft, path and album handlers below, calls the callback
            // itself, so no result is sent here.
            isPublishVideo(callback);
        } else if (METHOD_NAME_RETRY_OF_POST_MANAGER.equals(methodName)) {
            retryOfPostManager(jsonParam);
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else if (METHOD_NAME_RELEASE_OF_POST_MANAGER.equals(methodName)) {
            releaseOfPostManager();
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else if (METHOD_NAME_GET_VIDEO_POST_MANAGER_DATA_PATH.equals(methodName)) {
            getVideoPostManagerDataPath(callback, jsonParam);
        } else if (METHOD_NAME_ON_LIGIN_CHANGED.equals(methodName)) {
            // The login, draft-id, register, unregister, guide-login and releaseData branches send
            // no callback result, and a name that matches no branch also gets no reply.
            onLiginChanged(jsonParam);
        } else if (METHOD_NAME_UPDATE_DRAFT_ID.equals(methodName)) {
            updateDraftwithUserId(context, jsonParam);
        } else if (METHOD_NAME_REGISTER.equals(methodName)) {
            // Only the first listener is kept, so the array must hold at least one element; the
            // same object goes into both static slots, so PluginListenerPoster and the bridge
            // holder see the same listener.
            if (listeners != null) {
                PluginInvokeHolder.invokeListener = mInvokeListener = listeners[0];
            }
        } else if (METHOD_NAME_UN_REGISTER.equals(methodName)) {
            // Clears both slots together; from then on PluginListenerPoster sends nothing.
            PluginInvokeHolder.invokeListener = mInvokeListener = null;
        } else if (METHOD_NAME_LOGIN_FOR_FIRST_SHOOT_GUIDE.equals(methodName)) {
            loginForFirstlyShootGuide(context, jsonParam);
        } else if (METHOD_NAME_GET_TOP1_DRAFT_ENTITY.equals(methodName)) {
            getTop1DraftEntity(callback);
        } else if (METHOD_NAME_GET_DRAFT_ENTITY_LIST.equals(methodName)) {
            getDraftEntityList(callback);
        } else if (METHOD_NAME_DELETE_DRAFTS.equals(methodName)) {
            deleteDrafts(jsonParam, callback);
        } else if (METHOD_NAME_DELETE_ALL_DRAFTS.equals(methodName)) {
            deleteAllDrafts(callback);
        } else if (METHOD_NAME_RELEASE_DATA.equals(methodName)) {
            releaseData();
        } else if (METHOD_NAME_START_SHOOT.equals(methodName)) {
            startShootActivity(context, jsonParam);
            if (callback != null) {
                callback.onResult(0, null);
            }
        } else if (METHOD_NAME_GET_VLOG_ALBUM_ENTITY_LIST.equals(methodName)) {
            getVlogAlbumEntityList(context, callback);
        } else if (METHOD_NAME_CLICK_VLOG_ALBUM_ENTITY.equals(methodName)) {
            clickVlogAlbumEntity(context, jsonParam, callback);
        }
    }




    /**
     * 是否有视频发布
     * @param callback
     */
    public void isPublishVideo(InvokeCallback callback) {
        if (callback != null) {
            try {
                // The answer travels in the string: "1" while a video is being published and "0"
                // otherwise; if an exception is thrown it is printed and the callback is never
                // called.
                boolean result = PostVLogManager.getInstance().isPublishVideo();
                callback.onResult(STATUS_FAIL, result ? "1" : "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 获取SDK的DraftFile
     * @param callback
     */
    public void getVideoPostManagerDataPath(InvokeCallback callback, String callerBackStr) {
        try {
            // Takes the latest draft by state and validates it, then asks PostVLogManager to build
            // the returned path from that draft and the caller's string; a failed check answers
            // code 0 with a null value, and an exception leaves the callback uncalled.
            VLogDraftBean bean = VLogSQLiteDataManager.getInstance().getLatestDraftByState();
            boolean isSuc = PostVLogManager.getInstance().checkPublishData(bean);
            if (!isSuc) {
                if (callback != null) {
                    callback.onResult(0, null);
                }
                return;
            }
            String path = PostVLogManager.getInstance().getShowBackData(bean, callerBackStr);
            if (callback != null) {
                callback.onResult(0, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 拍摄
     *
     * @param context
     * @param jsonParam
     */
    public static void startCaptureActivity(final Context context, String jsonParam) {
        // A publish in progress blocks the launch: the user gets a toast and nothing starts.
        boolean isPublish = PostVLogManager.getInstance().isPublishVideo();
        if (isPublish) {
            MToast.showToastMessage(context.getString(R.string.video_is_publish));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String from = jsonObject.optString("from");
            // Expects an envelope of the form {"from": ..., "jsonParam": {...}}; without the inner
            // object the bundle stays empty but the activity still launches with type "none", and
            // optString turns missing keys into empty strings.
            JSONObject json = jsonObject.optJSONObject("jsonParam");
            Bundle bundle = new Bundle();
            if (json != null) {
                bundle.putString("model_id", json.optString("model_id"));
                bundle.putString("dowload_path", json.optString("dowload_path"));
                bundle.putString("dowload_zip_md5", json.optString("dowload_zip_md5"));
                bundle.putString("topic_id", json.optString("topic_id"));
                bundle.putString("callback", json.optString("callback"));
                bundle.putString("topic_name", json.optString("topic_name"));
                bundle.putString("source", json.optString("source"));
                bundle.putString("pretab", json.optString("pretab"));
                bundle.putString("back_scheme", json.optString("back_scheme"));
            }
            VideoShootingActivity.launchActivity(context, from, "none", bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍摄
     *
     * @param context
     * @param jsonParam
     */
    public static void startShootActivity(final Context context, String jsonParam) {
        boolean isPublish = PostVLogManager.getInstance().isPublishVideo();
        if (isPublish) {
            MToast.showToastMessage(context.getString(R.string.video_is_publish));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            // Unlike the capture path, a missing inner object stops the launch right after
            // logging.
            String from = jsonObject.optString("from");
            JSONObject json = jsonObject.optJSONObject("jsonParam");

            LogUtils.e(TAG + "shoot", "startShootActivity->from:" + from + ",json:" + json);
            if (json == null) {
                return;
            }
            String shootType;
            Bundle bundle;
            // optString gives "" for a missing "from", which falls to the default, so only
            // "chorus" picks the chorus bundle; any other value, such as "followshoot" or "",
            // launches together_shoot with the follow-shoot bundle.
            switch (from) {
                case "chorus":
                    shootType = "chorus_shoot";
                    bundle = createChorusShootBundle(json);
                    break;
                case "followshoot":
                default:
                    shootType = "together_shoot";
                    bundle = createFollowShootBundle(json);
            }
            VideoShootingActivity.launchActivity(context, from, shootType, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the fields a chorus shoot needs; missing keys are stored as empty strings.
     */
    private static Bundle createChorusShootBundle(JSONObject json) {
        LogUtils.e(TAG + "shoot", "创建合唱bundle");
        Bundle bundle = new Bundle();
        bundle.putString("pretab", json.optString("pretab"));
        bundle.putString("source", json.optString("source"));
        bundle.putString("topic_id", json.optString("topic_id"));
        bundle.putString("callback", json.optString("callback"));
        bundle.putString("topic_name", json.optString("topic_name"));
        bundle.putString("model_id", json.optString("model_id"));
        return bundle;
    }

    /**
     * Builds the follow-shoot extras; exchange_time and mute are stored as ints, so a missing or
     * non-numeric value becomes 0 through optInt.
     */
    private static Bundle createFollowShootBundle(JSONObject json) {
        LogUtils.e(TAG + "shoot", "创建合拍bundle");
        Bundle bundle = new Bundle();
        bundle.putString("dowload_path", json.optString("dowload_path"));
        bundle.putString("dowload_zip_md5", json.optString("dowload_zip_md5"));
        bundle.putString("pretab", json.optString("pretab"));
        bundle.putString("source", json.optString("source"));
        bundle.putString("topic_id", json.optString("topic_id"));
        bundle.putString("topic_name", json.optString("topic_name"));
        bundle.putString("toast_front", json.optString("toast_front"));
        bundle.putString("toast_middle", json.optString("toast_middle"));
        bundle.putString("toast_last", json.optString("toast_last"));
        bundle.putInt("exchange_time", json.optInt("exchange_time"));
        bundle.putString("video_url", json.optString("video_url"));
        bundle.putString("music_name", json.optString("music_name"));
        bundle.putString("music_id", json.optString("music_id"));
        bundle.putInt("mute", json.optInt("mute"));
        return bundle;
    }

    /**
     * 进入视频编辑界面，可播放视频，可进行视频添加配乐、转场、裁剪
     *
     * @param context
     * @param json
     */
    public static void startVideoEditActivity(final Context context, String json) {
        boolean isPublish = PostVLogManager.getInstance().isPublishVideo();
        if (isPublish) {
            MToast.showToastMessage(context.getString(R.string.video_is_publish));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String fromwhere = jsonObject.optString("from");
            JSONObject jsonparam = jsonObject.optJSONObject("jsonParam");
            // Only dataid and preTab come from the inner object; "from" sets both fromWhere and,
            // through getFromToType, the editor type, so a missing "from" passes "" to both.
            PreviewEditorData previewData = new PreviewEditorData();
            if (jsonparam != null) {
                previewData.dataid = jsonparam.optString("dataid");
                previewData.preTab = jsonparam.optString("pretab");
            }
            previewData.fromWhere = fromwhere;
            previewData.type = PreviewEditorData.getFromToType(fromwhere);
            UgcSdk.getInstance().startVideoEditActivity(context, "", previewData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onLiginChanged(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "login" reads as false; on bad JSON the exception is printed and Capture
            // is not told.
            boolean login = jsonObject.optBoolean("login");
            Capture.onLiginChanged(login);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDraftwithUserId(Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Passes the "id" string to Capture along with the context, or "" when the key is
            // absent.
            String id = jsonObject.optString("id");
            Capture.updateDraftwithUserId(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateSelectTopic(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // id and name each default to "" when absent and are handed to Capture together.
            String id = jsonObject.optString("id");
            String name = jsonObject.optString("name");
            Capture.updateSelectTopic(id, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseOfPostManager() {
        try {
            // Resets the shared PostVLogManager singleton; errors are printed and swallowed.
            PostVLogManager.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void retryOfPostManager(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Retries the post named by "draft_id", passing "" when the key is missing.
            String draft_id = jsonObject.optString("draft_id");
            PostVLogManager.getInstance().retryPostVLog(draft_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a video in two stages: first its length against the bounds, then a trial clip of its
     * start written into mFolder. It returns true only when the clipper reports finishing, and a
     * length out of range shows a toast and returns false.
     */
    private boolean checkVideo(String videoPath) {
        if (mFolder == null) {
            mFolder = UgcFileManager.getDraftChildFile(UgcFileManager.getDraftFileName());
        }
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        } else {
            // 时间是否符合要求
            long duration = MetadataRetriever.extractFileDuration(videoPath);
            if (duration <= SHORT_VIDEO_MIN_TIME_LONG) {
                // Toasts are posted as Runnables through SafeHandler instead of being shown on the
                // calling thread.
                SafeHandler.getInst().post(new Runnable() {
                    @Override
                    public void run() {
                        MToast.showToastMessage(R.string.ugc_video_duration_so_short);
                    }
                });
                return false;
            } else if (duration > SHORT_VIDEO_MAX_TIME_LONG) {
                SafeHandler.getInst().post(new Runnable() {
                    @Override
                    public void run() {
                        MToast.showToastMessage(R.string.ugc_video_duration_so_long);
                    }
                });
                return false;
            } else {
                final File file = new File(mFolder, CFG_CHECK_FILE_NAME);
                try {
                    // The latch turns the clipper's callback into a blocking call: clipVideo
                    // starts the work, await holds this thread until onFinish counts down, and
                    // only then is success[0] read. The one-element array lets the anonymous
                    // listener set a result that the outer method can see.
                    final CountDownLatch semaphore = new CountDownLatch(1);
                    final boolean[] success = {false};
                    VideoClipper clipper = new VideoClipper();
                    clipper.setInputVideoPath(videoPath);
                    clipper.setOutputVideoPath(file.getAbsolutePath());
                    clipper.setOnVideoCutFinishListener(new VideoClipper.OnVideoCutFinishListener() {
                        @Override
                        public void onFinish(boolean is, String outputPath) {
                            // The trial output is not kept; it is deleted as soon as the clipper
                            // reports finishing.
                            FileUtils.deleteAllFiles(file);
                            success[0] = true;
                            semaphore.countDown();
                        }
                    });
                    clipper.clipVideo(0, CUT_CURATION);
                    try {
                        semaphore.await();// 由于处理需要时间，所以等待处理速率回调
                    } catch (Exception e) {
                        // 忽略异常
                    }
                    return success[0];
                } catch (Exception e) {
                    // A failure while setting up the clip also removes any partial trial output,
                    // and the method then returns false.
                    FileUtils.deleteAllFiles(file);
                }
            }
        }
        return false;
    }

    public static void loginForFirstlyShootGuide(Context context, String json) {
        // These defaults stand if parsing fails (not logged in, tag 0, null business type), so an
        // event carrying "login_error" is still posted.
        boolean isLogin = false;
        int tag = 0;
        String businessType = null;
        try {
            JSONObject jsonobj = new JSONObject(json);
            isLogin = jsonobj.optBoolean("isLogin");
            tag = jsonobj.optInt("tag");
            businessType = jsonobj.optString("businessType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event always goes out on the default EventBus with tag as its type; for example,
        // {"isLogin":true,"tag":1} posts "login_success" with type 1.
        EventBus.getDefault().post(new VLogEvents().setType(tag).setObj(isLogin ? "login_success" : "login_error"));
        // Only a successful login with tag 1 stamps the current edit draft with the user id, shows
        // the saved-draft toast, calls the first-shoot guide config with true, and then updates
        // the draft's resume page.
        if (isLogin && tag == 1) {
            VideoDraftBean videoDraftBean = DraftManager.getInstance().getCurrentEditDraft();
            videoDraftBean.setUserID(DraftManager.getInstance().getUserId());
            MToast.showToastMessage(R.string.ugc_draft_save_toast);
            FirstlyShootGuideConfig.getHasShootStatus(UgcSdk.getInstance().getContext(), true);
            if (!"collection_music_login".equals(businessType) && "guide_action_draft_box_login".equals(businessType)) {
            }
            DraftManager.getInstance().updateDraftVisibleResumePage(context, videoDraftBean, true);
        }
    }

    public static void getTop1DraftEntity(InvokeCallback callback) {
        // The newest draft is mapped to a DraftEntity and serialised with Gson; with no draft the
        // data stays null and null is passed on. The state is turned into a string, so publish
        // state 2 becomes "2".
        VLogDraftBean bean = VLogSQLiteDataManager.getInstance().getLatestDraft();
        String data = null;
        if (bean != null) {
            DraftEntity entity = new DraftEntity();
            entity.id = bean.getID();
            entity.mCoverPath = bean.getCoverAtLeast();
            entity.mMainTitle = bean.getTitle();
            entity.mDuration = bean.getDuration();
            entity.mTimeStamp = bean.getTimeStamp();
            entity.mState = "" + bean.getPublishstate();
            Gson gson = new Gson();
            data = gson.toJson(entity);
        }

        // The data goes out through UgcSdk's callback, not the InvokeCallback, which only gets
        // code 0 and an empty string; if no SDK callback is set, the data is dropped.
        UgcSdkCallback _callback = UgcSdk.getInstance().getUgcSdkCallback();
        if (_callback != null) {
            _callback.getTop1DraftEntity(data);
        }

        if (callback != null) {
            try {
                callback.onResult(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getDraftEntityList(InvokeCallback callback) {
        // Each draft, in the order queryAllOrederByTime returns, is mapped the same way as in
        // getTop1DraftEntity; a null or empty result still sends "[]".
        List<VLogDraftBean> list = VLogSQLiteDataManager.getInstance().queryAllOrederByTime();
        List<DraftEntity> dataList = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (VLogDraftBean bean : list) {
                DraftEntity entity = new DraftEntity();
                entity.id = bean.getID();
                entity.mCoverPath = bean.getCoverAtLeast();
                entity.mMainTitle = bean.getTitle();
                entity.mDuration = bean.getDuration();
                entity.mTimeStamp = bean.getTimeStamp();
                entity.mState = "" + bean.getPublishstate();
                dataList.add(entity);
            }
        }

        UgcSdkCallback _callback = UgcSdk.getInstance().getUgcSdkCallback();
        if (_callback != null) {
            Gson gson = new Gson();
            _callback.getDraftEntityList(gson.toJson(dataList));
        }

        if (callback != null) {
            try {
                callback.onResult(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteDrafts(String json, InvokeCallback callback) {
        // Expects comma-separated ids, so "3,7" becomes ["3","7"]; a missing key or bad JSON
        // leaves "", which splits into one empty id, and that array is still passed to
        // deleteDraftData.
        String ids = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            ids = jsonObject.optString("draftIds");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] split = ids.split(",");
        VLogSQLiteDataManager.getInstance().deleteDraftData(split);


        if (callback != null) {
            try {
                callback.onResult(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteAllDrafts(InvokeCallback callback) {
        // Deletes every draft row, then acknowledges with code 0.
        VLogSQLiteDataManager.getInstance().deleteAll();

        if (callback != null) {
            try {
                callback.onResult(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getVlogAlbumEntityList(Context context, InvokeCallback callback) {
        // Registers a listener that forwards each album list as JSON through the UgcSdk callback
        // whenever the manager notifies it; face-detection results are ignored here.
        LocalAlbumDataManager.getInstance(context).addListener(new LocalAlbumDataManager.LocalAlbumDataChangeListener() {
            @Override
            public void notifyUI(List<VlogAlbumEntity> localAlbumInfos) {
                UgcSdkCallback _callback = UgcSdk.getInstance().getUgcSdkCallback();
                if (_callback != null) {
                    Gson gson = new Gson();
                    _callback.updateVlogAlbumData(gson.toJson(localAlbumInfos));
                }
            }

            @Override
            public void faceDetectSuccess(String albumPath, LocalAlbumInfo info) {
            }
        });

        // The acknowledgement goes out before requestData, so the caller gets code 0 before any
        // album data; the listener is added first so that data from this request can reach it.
        if (callback != null) {
            try {
                callback.onResult(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LocalAlbumDataManager.getInstance(context).requestData();
    }

    public static void clickVlogAlbumEntity(final Context context, final String json, InvokeCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // index, from and theme_id are read as strings, "" when absent; on bad JSON the click
            // is skipped but code 0 is still sent.
            final String index = jsonObject.optString("index");
            final String from = jsonObject.optString("from");
            final String themeId = jsonObject.optString("theme_id");
            LocalAlbumDataManager.getInstance(context).clickVlogAlbumEntity(context, themeId, index, from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onResult(0, null);
        }
    }

    public static void releaseData() {
    }

}
