// Stand-in for the Baidu Mobstat analytics SDK, which can't be had here. It keeps the consent flag
// the app hands it and only logs; nothing is collected or sent.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";
    private static boolean authorized;

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
        Log.d(TAG, "authorized state: " + state);
    }

    public static void autoTrace(Context context) {
        Log.d(TAG, "autoTrace requested, authorized=" + authorized);
    }
}
