/*
 * A process-wide singleton that holds the application context, the cache directory and two
 * optional callbacks. Values that come from MediaProcessorSdkCallBack fall back to defaults when
 * no callback is registered: an empty mix directory, a null audio file and a 50 MB minimum free
 * space.
 */
package com.baidu.ugc;

import android.content.Context;

import com.baidu.ugc.api.IReport;

import java.io.File;

public class MediaProcessorSdk {
    public static final String BACK_CAMERA = "1";
    public static final String FRONT_CAMERA = "0";

    public static String URL_GET_FACE = "face";
    public static String URL_GET_AR_FACE = "arface";
    public static String URL_GET_FILTER = "filter";

    private Context mContext;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. This is the minimum free storage reported when no
     * callback is set.
     */
    public static final int MIN_SD_AVALIABLE_SIZE = 50 * 1024 * 1024;

    private static volatile MediaProcessorSdk instance;
    private IReport mUgcSdkReportCallback;
    private MediaProcessorSdkCallBack mMediaProcessorSdkCallBack;
    private String mCacheDir;

    /**
     * Uses double-checked locking. The volatile field makes the built instance visible to other
     * threads, and the second check inside the lock stops two threads from each creating one.
     */
    public static MediaProcessorSdk getInstance() {
        if (instance == null) {
            synchronized (MediaProcessorSdk.class) {
                if (instance == null) {
                    instance = new MediaProcessorSdk();
                }
            }
        }
        return instance;
    }

    public IReport getUgcSdkReportCallback() {
        return mUgcSdkReportCallback;
    }

    public void setUgcSdkReportCallback(IReport reportCallback) {
        this.mUgcSdkReportCallback = reportCallback;
    }

    public MediaProcessorSdkCallBack getMediaProcessorSdkCallBack() {
        return mMediaProcessorSdkCallBack;
    }

    public void setMediaProcessorSdkCallBack(MediaProcessorSdkCallBack mediaProcessorSdkCallBack) {
        this.mMediaProcessorSdkCallBack = mediaProcessorSdkCallBack;
    }

    public void initContext(Context context) {
        if (context != null) {
            // Keeps the application context rather than the one passed in, so a short-lived caller
            // context is not held. A null argument leaves the previous value unchanged.
            this.mContext = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setCacheDir(String dir) {
        mCacheDir = dir;
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    public boolean isAr() {
        return true;
    }

    public String getMixVideoAudioDir() {
        return null != mMediaProcessorSdkCallBack ? mMediaProcessorSdkCallBack.getMixVideoAudioDir()
                : "";
    }

    public File generateAudioTranstFile() {
        return null != mMediaProcessorSdkCallBack ? mMediaProcessorSdkCallBack.generateAudioTranstFile()
                : null;
    }

    /**
     * When no callback is set, the int fallback is widened to long, which gives 52,428,800.
     */
    public long getMiniRecordSdCardSize() {
        return null != mMediaProcessorSdkCallBack
                ? mMediaProcessorSdkCallBack.getMiniRecordSdCardSize()
                : MIN_SD_AVALIABLE_SIZE;
    }

}
