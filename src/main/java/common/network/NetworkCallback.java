/*
 * Receives either a failure message or a loaded JSON response.
 */
package common.network;

import org.json.JSONObject;

/**
 * 网络回调的的Listener
 */
public interface NetworkCallback {
    public void onFailed(String exceptionMsg);

    public void onload(JSONObject content);
}
