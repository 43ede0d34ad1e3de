// Stand-in for the Baidu storage library's prefs helper (com.baidu.common.storage.prefs.PrefsUtils):
// save commits an editor in the background.
package com.baidu.common.storage.prefs;

import android.content.SharedPreferences;

public class PrefsUtils {

    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
