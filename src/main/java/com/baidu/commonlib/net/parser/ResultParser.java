package com.baidu.commonlib.net.parser;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.net.ResponseParser;

/**
 * Turns the "body" of a JSON reply into the bean for the request code.
 */
public class ResultParser {

    public static Object convert(int resourceType, Object data) throws Exception {
        if (!(data instanceof String)) {
            return data;
        }
        return ResponseParser.parseBody(DataManager.getInstance().getContext(), resourceType,
                (String) data);
    }
}
