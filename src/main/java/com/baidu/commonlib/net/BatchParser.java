/*
 * Unwraps a batch reply in two JSON passes: it parses the outer ApiResponse, then parses the
 * responseData string of its first data entry again as a BatchResponse. A missing response, data
 * list, first entry or responseData yields null, and exceptions from JsonMapper pass to the
 * caller.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.bean.ApiResponse;
import com.baidu.commonlib.common.bean.BatchResponse;
import com.baidu.commonlib.util.JsonMapper;

import java.io.IOException;

/**
 * 解析BatchResponse
 */
public class BatchParser {
    public static BatchResponse parseBatch(String str) throws IOException {
        ApiResponse apiResponse = JsonMapper.fromJson(str, ApiResponse.class);
        BatchResponse batchResponse = null;
        if (apiResponse != null && apiResponse.data != null && apiResponse.data.size() != 0
                && apiResponse.data.get(0) != null) {
            if (apiResponse.data.get(0).responseData != null) {
                batchResponse = JsonMapper.fromJson(apiResponse.data.get(0).responseData, BatchResponse.class);
            }
        }
        return batchResponse;
    }
}
