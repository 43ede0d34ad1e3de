package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

import java.util.List;

/**
 * The reply of a batch request: one Response per request in the batch, keyed by its action.
 */
public class BatchResponse implements INonProguard {
    public List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    public static class Response implements INonProguard {
        public int action;
        public int status;
        public ResHeader header;
        public Object data;

        public int getStatus() {
            return status;
        }

        public ResHeader getHeader() {
            return header;
        }

        public Object getData() {
            return data;
        }
    }
}
