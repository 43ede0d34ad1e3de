// Stand-in for the minivideo SDK's initializer (com.baidu.minivideo.app.MiniVideoInitializer).
// The SDK is not available; init only logs.
package com.baidu.minivideo.app;

import android.content.Context;
import android.util.Log;

public class MiniVideoInitializer {

    public static void init(Context context) {
        Log.i("MiniVideoInitializer", "minivideo SDK stand-in: init");
    }
}
