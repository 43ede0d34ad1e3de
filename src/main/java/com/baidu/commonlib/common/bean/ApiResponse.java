package com.baidu.commonlib.common.bean;

import com.baidu.commonlib.INonProguard;

import java.io.Serializable;
import java.util.List;

/**
 * ApiResponse
 */
public class ApiResponse implements INonProguard,Serializable {
    /**
     * data
     */
    public List<Data> data;

    /**
     * Data
     */
    public static class Data implements INonProguard {
        /**
         * responseData
         */
        public String responseData;
    }
}
