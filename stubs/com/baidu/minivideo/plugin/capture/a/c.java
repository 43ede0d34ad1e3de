// Stand-in for the capture plugin's obfuscated preference helper
// (com.baidu.minivideo.plugin.capture.a.c): a(editor) commits an editor's changes, as
// SharedPreferences.Editor.apply does.
package com.baidu.minivideo.plugin.capture.a;

import android.content.SharedPreferences;

public class c {

    public static void a(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
