/*
 * Stores and reads string values under caller-chosen keys in a private preferences file. Writes go
 * through PreferenceUtils.apply, and a missing key reads back as an empty string.
 */
package com.baidu.ugc.feature.music;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.minivideo.plugin.capture.utils.PreferenceUtils;
import com.baidu.ugc.UgcSdk;

public class MusicDownloadSP {
    private static SharedPreferences sPref = null;

    private static final String PREF = "capture_sdk_music";

    private static SharedPreferences getMusicSp() {
        // The file is opened on first access rather than at class load, so the SDK context only
        // has to be ready when a value is first read or written.
        if (sPref == null) {
            sPref = UgcSdk.getInstance().getContext()
                    .getSharedPreferences(PREF, Context.MODE_PRIVATE);
        }
        return sPref;
    }

    public static void setKeyIdPath(String key, String value) {
        PreferenceUtils.apply(getMusicSp().edit().putString(key, value));
    }
    
    public static String getKeyIdPath(String key) {
        return getMusicSp().getString(key, "");
    }

}
