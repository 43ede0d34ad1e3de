// Stand-in for React Native's com.facebook.react.bridge.ActivityEventListener (react-android is not available here).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Receives the host activity's results and new intents. */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
