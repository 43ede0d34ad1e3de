package com.baidu.commonlib.net.parser;

import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.util.JsonMapper;

import org.json.JSONObject;

/**
 * Checks the "header" of a JSON reply. A header whose status is not 0 comes back as a ResHeader
 * (the error reply); otherwise the text is passed on unchanged.
 */
public class ContentParser {

    public static Object convert(Object data) throws Exception {
        if (!(data instanceof String)) {
            return data;
        }
        JSONObject header = new JSONObject((String) data).optJSONObject("header");
        if (header != null && header.optLong("status") != 0) {
            return JsonMapper.fromJson(header.toString(), ResHeader.class);
        }
        return data;
    }
}
