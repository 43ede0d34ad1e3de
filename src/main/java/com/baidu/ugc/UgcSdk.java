package com.baidu.ugc;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.ugc.api.IPoxy;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.api.VLogProxy;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;
import com.baidu.ugc.ar.ArSettings;

import java.io.File;
import java.util.HashMap;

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

    public UgcSdkCallback getUgcSdkCallback() {
        return mUgcSdkCallback;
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
     * Asks the host's API for the AI album config and stores its memory_photo part.
     */
    public void requestInitAIAlbumData() {
        requestConfig(AI_ALBUM_CONFIG_KEY, new OnConfigListener() {
            @Override
            public void onConfig(JSONObject data) {
                JSONObject memoryPhoto = data.optJSONObject("memory_photo");
                if (memoryPhoto != null) {
                    UgcSharedPreferences.setAIAlbumConfig(memoryPhoto.toString());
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
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return startData;
        }
    }
}
