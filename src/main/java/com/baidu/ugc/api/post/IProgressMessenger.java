package com.baidu.ugc.api.post;

import org.json.JSONObject;

/**
 * Upload progress the SDK hands to the host app.
 */
public interface IProgressMessenger {

    void uploadStart(JSONObject jsonObject);

    void uploadProgress(JSONObject jsonObject);

    void uploadSuccess(JSONObject jsonObject);

    void uploadFail(JSONObject jsonObject);
}
