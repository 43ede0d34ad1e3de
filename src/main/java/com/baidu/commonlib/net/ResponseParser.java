package com.baidu.commonlib.net;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * 需要将接口响应返回的body下的字符串数据
     *
     * @param context      上下文
     * @param resourceType 接口类型
     * @param str          接口数据
     * @return Object
     */
    public static Object parseBody(Context context, int resourceType, String str)
            throws JSONException, IOException {
        String bodyStr = null;
        JSONObject jsonObject = new JSONObject(str);
        bodyStr = jsonObject.getJSONObject("body").toString();
        return parseResponse(context, resourceType, bodyStr, false);
    }

    /**
     * @param context      上下文
     * @param resourceType 接口类型
     * @param string       解码后的接口返回
     * @param fromBatch    是否来自批量接口
     * @return Object
     */
    public static Object parseResponse(Context context, int resourceType, String string,
            boolean fromBatch) throws IOException {
        Object response = null;
        switch (resourceType) {
            case 15:
                response = BatchParser.parseBatch(string);
                break;
        }
        return response;
    }
}
