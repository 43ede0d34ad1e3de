// Stand-in for the Baidu prefs library's accessors (com.baidu.prefs.core.store.PrefsUtils), over
// the file PrefsManager.init opened.
package com.baidu.prefs.core.store;

public class PrefsUtils {

    public static String getString(String key, String defValue) {
        return PrefsManager.getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        PrefsManager.getPreferences().edit().putString(key, value).apply();
    }
}
