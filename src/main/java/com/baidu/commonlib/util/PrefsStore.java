/*
 * Stores and reads single string values in SharedPreferences: PrefKeys.toKey's result names the
 * preferences file, and toKey applied to that result again names the entry.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public static void putValue(Context context, String key, String value) {
        key = PrefKeys.toKey(key);
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(PrefKeys.toKey(key), value);
        // commit blocks until the write finishes; its boolean result is ignored here.
        e.commit();
    }

    public static String getValue(Context context, String key) {
        key = PrefKeys.toKey(key);
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String result = prefs.getString(PrefKeys.toKey(key), "");
        // A missing entry and an empty string both come back as null.
        if ("".equals(result) || null == result) {
            result = null;
        }
        Logger.debug("SharedPreferenceUtils", "get value======" + result);
        return result;
    }

}
