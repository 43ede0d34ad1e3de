package com.baidu.ugc;

import android.content.Context;

/**
 * The SDK's app context under the name the effect and template code reads it by. It is the
 * context SdkInitializer hands to Application.set at the program's start.
 */
public class MyApplication extends Application {

    public static Context getContext() {
        return get();
    }
}
