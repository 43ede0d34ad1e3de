package com.baidu.ugc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by the SDK for posting work back to the UI.
 */
public class SafeHandler extends Handler {

    private static volatile SafeHandler sInstance;

    private SafeHandler() {
        super(Looper.getMainLooper());
    }

    public static SafeHandler getInst() {
        if (sInstance == null) {
            synchronized (SafeHandler.class) {
                if (sInstance == null) {
                    sInstance = new SafeHandler();
                }
            }
        }
        return sInstance;
    }
}
