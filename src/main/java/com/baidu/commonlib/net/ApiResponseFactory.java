/*
 * Turns a raw JSON response into a parsed object chosen by response type.
 */
package com.baidu.commonlib.net;

import android.content.Context;

import org.json.JSONObject;

public class ApiResponseFactory {

    private static final String TAG = "ApiResponseFactory";

    public static Object getResponseBody(
            Context context,
            int fcRespType,
            String inputRespStr) throws Exception {
        // org.json throws if the input is not JSON or "body" is missing or not an object; the
        // exception reaches the caller.
        String result = new JSONObject(inputRespStr)
                .getJSONObject("body")
                .toString();

        return getResponseResult(context, fcRespType, result, false);
    }

    public static Object getResponseResult(
            Context context,
            int fcRespType,
            String result,
            boolean isLogin) throws Exception {
        // Only type 15 is handled, through ParseResponse's batch parser; any other type yields
        // null.
        switch (fcRespType) {
            // batch 请求的响应
            case 15:
                return ParseResponse.parseBatchRequestResponse(result);

            default:
                return null;

        }
    }
}
