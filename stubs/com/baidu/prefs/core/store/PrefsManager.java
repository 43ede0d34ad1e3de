// Stand-in for the Baidu prefs library's manager (com.baidu.prefs.core.store.PrefsManager).
// init opens one SharedPreferences file that PrefsUtils reads and writes.
package com.baidu.prefs.core.store;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("prefs_core_store", Context.MODE_PRIVATE);
    }

    static SharedPreferences getPreferences() {
        return sPreferences;
    }
}
