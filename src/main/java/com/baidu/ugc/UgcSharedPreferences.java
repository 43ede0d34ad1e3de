package com.baidu.ugc;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.ugc.ar.ArSettings;

/**
 * The SDK's own settings. init must run before any other call.
 */
public class UgcSharedPreferences {
    private static final String SP_NAME = "ugc_sdk_preferences";

    private static final String KEY_AR_BRAND_TYPE = "ar_brand_type";
    private static final String KEY_CAPTURE_CONFIG = "capture_config";
    private static final String KEY_AI_ALBUM_CONFIG = "ai_album_config";

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * AR_BRAND_DEF until a brand is stored.
     */
    public static int getArBrandType() {
        return sPreferences.getInt(KEY_AR_BRAND_TYPE, ArSettings.AR_BRAND_DEF);
    }

    public static void setArBrandType(int type) {
        sPreferences.edit().putInt(KEY_AR_BRAND_TYPE, type).apply();
    }

    /**
     * The capture config JSON from the server, or "" when none was stored.
     */
    public static String getCaptureConfig() {
        return sPreferences.getString(KEY_CAPTURE_CONFIG, "");
    }

    public static void setCaptureConfig(String captureConfig) {
        sPreferences.edit().putString(KEY_CAPTURE_CONFIG, captureConfig).apply();
    }

    /**
     * The AI album ("memory_photo") config JSON from the server.
     */
    public static void setAIAlbumConfig(String albumConfig) {
        sPreferences.edit().putString(KEY_AI_ALBUM_CONFIG, albumConfig).apply();
    }
}
