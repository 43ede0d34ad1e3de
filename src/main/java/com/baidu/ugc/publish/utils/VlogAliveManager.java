package com.baidu.ugc.publish.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.LogUtils;

import org.json.JSONObject;

/**
 * The liveness ("alive") check before publishing. The publish screen hands it the VLogEvents of
 * the check: 7 the result to report, 8 a failed check (retry dialog), 10 a check to ask for. The
 * liveness SDK and its server side are not part of this app, so nothing here passes the check:
 * the dialogs only tell the user, and a result is only logged.
 */
public class VlogAliveManager {
    private static final String TAG = "VlogAliveManager";
    private static volatile VlogAliveManager sInstance;
    private AlertDialog mDialog;

    public static VlogAliveManager getInstance() {
        if (sInstance == null) {
            synchronized (VlogAliveManager.class) {
                if (sInstance == null) {
                    sInstance = new VlogAliveManager();
                }
            }
        }
        return sInstance;
    }

    public void notifyServerAlive(JSONObject aliveData) {
        LogUtils.d(TAG, "alive result " + aliveData);
    }

    public void showAskAliveAuthDialog(Activity activity) {
        showDialog(activity, R.string.vlog_alive_ask_auth);
    }

    public void showRetryAliveAuthDialog(Activity activity) {
        showDialog(activity, R.string.vlog_alive_retry_auth);
    }

    private void showDialog(Activity activity, int messageId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        release();
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Closes a dialog still showing; called when the publish screen goes.
     */
    public void release() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
