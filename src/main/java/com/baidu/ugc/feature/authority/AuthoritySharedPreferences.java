/*
 * Persists one boolean under a fixed key in a private preferences file. The file is opened once,
 * when the class loads. Writes go through PreferenceUtils.apply, and reads default to true when
 * nothing has been stored yet.
 */
package com.baidu.ugc.feature.authority;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.minivideo.plugin.capture.utils.PreferenceUtils;
import com.baidu.ugc.UgcSdk;

public class AuthoritySharedPreferences {
    private static final String PREF = "authority_config";
    /**
     * Runs at class load, so the SDK context must already be available the first time either
     * method is called.
     */
    private static SharedPreferences sPref = UgcSdk.getInstance().getContext().getSharedPreferences(PREF,
        Context.MODE_PRIVATE);
    private static final String KEY_AUTHORITY_WRITE_RATIONALE = "key_authority_write_rationale";

    public static void setAuthorityWriteResult(boolean authority) {
        PreferenceUtils.apply(sPref.edit().putBoolean(KEY_AUTHORITY_WRITE_RATIONALE, authority));
    }

    public static boolean getAuthorityWriteResult(){
        return sPref.getBoolean(KEY_AUTHORITY_WRITE_RATIONALE,true);
    }
}
