/*
 * onReceive acts on two broadcasts only, wired plug changes and Bluetooth headset connection
 * changes. For either one, it calls the listener's disConnect only when the device went away;
 * plugging in is ignored.
 */
package com.baidu.ugc.broadcast;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the capture screen when a wired or Bluetooth headset is unplugged.
 */
public class HeadSetReceiver extends BroadcastReceiver {

    private static final String ACTION_BLUETOOTH_HEADSET_STATE =
            "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    private HeadSetChangeListener mListener;

    public HeadSetReceiver(HeadSetChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built without a listener does nothing.
        if (mListener == null || intent == null) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A state of 0 means unplugged; a missing extra also defaults to 0 and counts as an
            // unplug.
            if (intent.getIntExtra("state", 0) == 0) {
                mListener.disConnect();
            }
        } else if (ACTION_BLUETOOTH_HEADSET_STATE.equals(intent.getAction())) {
            // The -1 default matches no state, so an intent without the extra is ignored.
            if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED) {
                mListener.disConnect();
            }
        }
    }

    public interface HeadSetChangeListener {
        void disConnect();
    }
}
