/*
 * Forwards each upload stage of a post (start, progress, success, failure) as JSON to the host
 * app's IProgressMessenger. One eagerly created instance serves all callers, and it holds no state
 * of its own.
 */
package com.baidu.ugc.provided;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.post.IProgressMessenger;

import org.json.JSONObject;

/**
 * Passes the upload progress of a post to the host app's IProgressMessenger.
 */
public class VLogMessenger {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static final VLogMessenger sInstance = new VLogMessenger();

    public static VLogMessenger getInstance() {
        return sInstance;
    }

    /**
     * Looked up on every call instead of cached, so each message goes to whatever messenger the
     * proxy returns at that moment.
     */
    private IProgressMessenger getMessenger() {
        return UgcSdk.getInstance().getIPoxy().getProgressMessenger();
    }

    public void uploadStart(JSONObject jsonObject) {
        getMessenger().uploadStart(jsonObject);
    }

    public void uploadProgress(JSONObject jsonObject) {
        getMessenger().uploadProgress(jsonObject);
    }

    public void uploadSuccess(JSONObject jsonObject) {
        getMessenger().uploadSuccess(jsonObject);
    }

    public void uploadFail(JSONObject jsonObject) {
        getMessenger().uploadFail(jsonObject);
    }
}
