/*
 * Unwraps a batch response: the outer JSON is read as ApiResponse, and the responseData string of
 * its first data item is parsed again as BatchResponse.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.bean.ApiResponse;
import com.baidu.commonlib.common.bean.BatchResponse;
import com.baidu.commonlib.util.JacksonUtil;

public class ParseResponse {

    /**
     * 解析批量请求的response
     */
    public static BatchResponse parseBatchRequestResponse(String responseData) throws Exception {
        ApiResponse session = JacksonUtil.str2Obj(responseData, ApiResponse.class);
        // A missing level or an empty data list returns null; exceptions from JacksonUtil are not
        // caught and reach the caller.
        if (session != null && session.data != null && session.data.size() != 0
                && session.data.get(0) != null && session.data.get(0).responseData != null) {
            return JacksonUtil.str2Obj(session.data.get(0).responseData, BatchResponse.class);
        }
        return null;
    }
}
