package com.baidu.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.ugc.api.IPoxy;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.api.VLogProxy;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.drafs.DraftManager;
import com.baidu.ugc.bean.AlbumGuideEntity;
import com.baidu.ugc.bean.AlbumMemoryEntity;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.localfile.util.AlbumMVHelper;
import com.baidu.minivideo.effect.core.a.h;
import com.google.gson.Gson;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the video SDK. The host app hands it its services (IPoxy), its context, the cache
 * dir and the start data; the rest of the SDK reads them from here.
 */
public class UgcSdk {

    /** API method of the capture (recorder) config. */
    private static final String CAPTURE_CONFIG_KEY = "vlog/init";
    /** API method of the AI album config. */
    private static final String AI_ALBUM_CONFIG_KEY = "vlog/aialbumconf";

    public static final boolean DEBUG = Config.DEBUG;

    /** The publish screen that enterToPublishActivity opens. */
    public static final String PUBLISH_ACTIVITY = "com.baidu.huipai.publish.PublishActivity";

    /** True while the edit being published was opened from a draft. */
    public static boolean mFromDraft;

    /** The editor host activity and the extras it is started with. */
    public static final String EDITOR_ACTIVITY = "com.baidu.ugc.previeweditor.PreviewEditorActivity";
    public static final String EXTRA_PAGE_TAB = "pretab";
    public static final String EXTRA_EDITOR_DATA = "preview_editor_data";

    private static volatile UgcSdk sInstance;

    private Context mContext;
    private IPoxy mIPoxy;
    private UgcSdkCallback mUgcSdkCallback;
    private String mCacheDir;
    private StartData mStartData;
    /**
     * Row ID of the draft being edited; empty while the edit has not been saved as a draft.
     */
    private String mDraftID;
    /**
     * Licence data for the AR engine. Empty data is no licence: the engine stays locked.
     */
    private byte[] mAuthData;

    public static UgcSdk getInstance() {
        if (sInstance == null) {
            synchronized (UgcSdk.class) {
                if (sInstance == null) {
                    sInstance = new UgcSdk();
                }
            }
        }
        return sInstance;
    }

    private UgcSdk() {
    }

    /**
     * Connects the SDK to the host app's services. The report manager also serves the media
     * processor, and the proxy is published through VLogProxy.
     */
    public void init(byte[] authData, IPoxy poxy) {
        mAuthData = authData;
        mIPoxy = poxy;
        VLogProxy.setVLogProxy(poxy);
        mUgcSdkCallback = poxy.initUgcSdkCallback();
        MediaProcessorSdk.getInstance().setUgcSdkReportCallback(poxy.getReportManager());
    }

    /**
     * Sets the AR engine's licence data, kept as given.
     */
    public void init(byte[] authData) {
        mAuthData = authData;
    }

    public void initContext(Context context) {
        mContext = context.getApplicationContext();
        MediaProcessorSdk.getInstance().initContext(context);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setCacheDir(String cacheDir) {
        mCacheDir = cacheDir;
        MediaProcessorSdk.getInstance().setCacheDir(cacheDir);
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    public void setStartData(StartData startData) {
        mStartData = startData;
    }

    public StartData getStartData() {
        return mStartData;
    }

    public String getDraftID() {
        return mDraftID;
    }

    public void setDraftID(String draftID) {
        mDraftID = draftID;
    }

    public IPoxy getIPoxy() {
        return mIPoxy;
    }

    /** Longest video (s) the local video list takes, from the capture config. */
    public String getMaxPhotoTimeLimit() {
        return UgcStartDataManager.MAX_TIME_PHOTO_LIMIT;
    }

    /** Shortest video (s) the local video list takes, from the capture config. */
    public String getMinPhotoTimeLimit() {
        return UgcStartDataManager.MIN_TIME_PHOTO_LIMIT;
    }

    /**
     * Whether the capture screen opens the front camera: the last camera the user used.
     */
    public boolean getFrontCamera() {
        return UgcSharedPreferences.isCameraFront();
    }

    /**
     * Probe for devices without runtime permissions: whether the camera can be opened.
     */
    public static boolean cameraIsCanUse() {
        android.hardware.Camera camera = null;
        try {
            camera = android.hardware.Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Probe for devices without runtime permissions: whether the microphone can be recorded.
     */
    public static boolean hasAudioPermission() {
        int bufferSize = android.media.AudioRecord.getMinBufferSize(44100,
                android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
        android.media.AudioRecord record = null;
        try {
            record = new android.media.AudioRecord(android.media.MediaRecorder.AudioSource.MIC, 44100,
                    android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            if (record.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            return record.read(new byte[bufferSize], 0, bufferSize) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    public UgcSdkCallback getUgcSdkCallback() {
        return mUgcSdkCallback;
    }

    /**
     * The host reports that the user signed in or out. Shooting drafts are kept per user, so the
     * draft list is loaded again for the user now signed in ("" when signed out).
     */
    public void onLiginChanged(boolean isLogin) {
        DraftManager.getInstance().loadDraftList(DraftManager.getInstance().getUserId(), false);
    }

    /**
     * Opens the video editor host (PreviewEditorActivity) with the edit data as JSON; the page tab
     * says which page the editor was entered from. The host shows the preview or the editor by
     * the data's type.
     */
    public void startVideoEditActivity(Context context, String pageTab, PreviewEditorData data) {
        Intent intent = new Intent();
        intent.setClassName(context, EDITOR_ACTIVITY);
        intent.putExtra(EXTRA_PAGE_TAB, pageTab);
        intent.putExtra(EXTRA_EDITOR_DATA, data.generateJSON());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the publish screen for the editor's result. The lists and configs travel as JSON
     * extras, which the screen parses back.
     */
    public void enterToPublishActivity(Context context, ResultData resultData, String source,
                                       boolean useModel, String pageTab, String pageFrom,
                                       long duration, String modelId) {
        Gson gson = new Gson();
        Intent intent = new Intent();
        intent.setClassName(context, PUBLISH_ACTIVITY);
        intent.putExtra("path", resultData.videoPath);
        intent.putExtra("photo_list", gson.toJson(resultData.photoDataList));
        intent.putExtra("filter_item_list", gson.toJson(resultData.filterItemList));
        intent.putExtra("audio_list", gson.toJson(resultData.audioDataList));
        intent.putExtra("photo_effect_data", gson.toJson(resultData.photoAEffectEntity));
        intent.putExtra("sub_title_units", gson.toJson(resultData.subTitleUnits));
        intent.putExtra("sub_title_config", gson.toJson(resultData.mSubTitleConfig));
        intent.putExtra("coverTimestamp", resultData.coverTimestamp);
        intent.putExtra("orientation", resultData.orientation);
        intent.putExtra("callback", resultData.callback);
        intent.putExtra("source", source);
        intent.putExtra("useModel", useModel);
        intent.putExtra("pretab", pageTab);
        intent.putExtra("from", pageFrom);
        intent.putExtra("duration", duration);
        intent.putExtra("model_id", modelId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the host's API for the capture config. A good reply's data is stored as the capture
     * config that UgcStartDataManager builds the start data from.
     */
    public void requestInitCaptureData() {
        requestConfig(CAPTURE_CONFIG_KEY, new OnConfigListener() {
            @Override
            public void onConfig(JSONObject data) {
                UgcStartDataManager.refreshUpdateData(data.toString());
            }
        });
    }

    /**
     * Asks the host's API for the AI album config and stores its memory_photo part as the album MV
     * config that LocalAlbumDataManager reads.
     */
    public void requestInitAIAlbumData() {
        requestConfig(AI_ALBUM_CONFIG_KEY, new OnConfigListener() {
            @Override
            public void onConfig(JSONObject data) {
                JSONObject memoryPhoto = data.optJSONObject("memory_photo");
                if (memoryPhoto != null) {
                    AlbumMVHelper.setAlbumConfig(memoryPhoto.toString());
                }
            }
        });
    }

    /**
     * Creates the DuAR resource folders (stickers, filters) so that downloaded AR resources have
     * their place.
     */
    public void initDuArConfig() {
        new File(ArSettings.AR_FILE_STICKER_FOLDER).mkdirs();
        ArSettings.getArFilterFolder().mkdirs();
    }

    /**
     * Posts one API method to the host's API base. Only a reply with code 0, status 0 and a data
     * object reaches the listener.
     */
    private void requestConfig(String method, final OnConfigListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(method, "");
        mIPoxy.getHttpRequester().postAsyncRequest(mUgcSdkCallback.getApiBase(), params,
                new RequestCallback() {
                    @Override
                    public void onRequest(RequestResult result) {
                        if (result == null || result.code != 0 || TextUtils.isEmpty(result.result)) {
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result.result);
                            JSONObject data = response.optJSONObject("data");
                            if (response.optInt("status") == 0 && data != null) {
                                listener.onConfig(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private interface OnConfigListener {
        void onConfig(JSONObject data);
    }

    /**
     * Start parameters of the capture flow, parsed from the JSON UgcStartDataManager builds.
     */
    public static class StartData {
        /** Shortest recording in seconds; 0 when the start data has none. */
        public int minDuration;
        /** Longest total of picked material in seconds; 0 or less means the default. */
        public int editVideoMaxTime;
        /** Where the capture flow was entered from (pre_loc), sent with the reports. */
        public String mPreLoc;
        /** The memories album config, parsed by LocalAlbumDataManager. */
        public AlbumMemoryEntity albumMemoryEntity;
        /** The record screen's album guide tip; null shows none. */
        public AlbumGuideEntity albumGuideEntity;
        /** Longest recording in seconds; 0 when the start data has none. */
        public long maxDuration;
        /** CDN domains uploads go to; empty for the default storage endpoint. */
        public String videoCdnAccelerateDomain;
        public String imageCdnAccelerateDomain;
        /** Text of the publish button, used together with adExtInfo. */
        public String publishBtnTxt;
        public String adExtInfo;
        public String mAlbumType;
        public String mVid;
        /** Hides the album entry of the record screen. */
        public boolean isHideAlbum;
        /** The chorus screen's tip at the start of recording. */
        public String chorusBeginTips;
        /** The capture panels to show ("face", "filter"); null shows the layout's defaults. */
        public List<String> cameraBtns;
        /** Shortest and longest edit, in seconds, that the editor lets go on to publishing. */
        public int publishVideoMinTime = 3;
        public int publishVideoMaxTime = 300;
        /** The topic the editor hands on to the publish screen. */
        public TopicSelect topicSelect = new TopicSelect();
        /** Most lines a subtitle may take on the video; 0 leaves it to the renderer. */
        public int subtitleRowsMax;
        /** AI subtitles: share of the audio length to keep polling for the result, and how often. */
        public String voiceInquiryDurationRate;
        public String voiceInquiryTimes;
        /** First-shoot guide: 1 turns the test on; how often the tip shows on the capture, preview
         * and publish screens; and the toast for users who have published before (when the switch
         * is 1). */
        public int firstlyShootTest;
        public int firstlyShootCaptureNum;
        public int firstlyShootPreviewNum;
        public int firstlyShootPublishNum;
        public int firstlyShootHasPublishedSwitch;
        public String firstlyShootHasPublishedTxt;

        public List<String> getCameraBtns() {
            return cameraBtns;
        }

        /**
         * Text that is not JSON gives a StartData with its defaults.
         */
        public static StartData parseJSON(String json) {
            StartData startData = new StartData();
            try {
                JSONObject object = new JSONObject(json);
                JSONObject duration = object.optJSONObject("duration");
                if (duration != null) {
                    startData.minDuration = duration.optInt("min");
                    startData.maxDuration = duration.optLong("max");
                }
                startData.videoCdnAccelerateDomain = object.optString("video_cdn_accelerate_domain");
                startData.imageCdnAccelerateDomain = object.optString("image_cdn_accelerate_domain");
                startData.mPreLoc = object.optString(UgcStartDataManager.PRE_LOC, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return startData;
        }
    }

    /**
     * What the editor hands to the publish screen.
     */
    public static class ResultData {
        public List<MultiMediaData> photoDataList;
        public List<FilterItem> filterItemList;
        public List<AudioPlayData> audioDataList;
        public h photoAEffectEntity;
        public String videoPath;
        public List<SubTitleUnit> subTitleUnits;
        public SubTitleConfig mSubTitleConfig;
        public long coverTimestamp;
        /** "h" landscape or "v" portrait. */
        public String orientation;
        public String callback;
    }
}
