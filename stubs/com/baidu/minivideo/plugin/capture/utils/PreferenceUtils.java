// Stand-in for the capture plugin's preference helper
// (com.baidu.minivideo.plugin.capture.utils.PreferenceUtils): apply(editor) saves an editor's
// changes, as SharedPreferences.Editor.apply does.
package com.baidu.minivideo.plugin.capture.utils;

import android.content.SharedPreferences;

public class PreferenceUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
