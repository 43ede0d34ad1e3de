package com.baidu.ugc.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Helpers of the K-song (chorus) guide.
 */
public class KokGuideUtils {

    /**
     * Whether a wired or Bluetooth headset is in use.
     */
    public static boolean userHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }
}
