package com.baidu.ugc.bean;

import org.json.JSONObject;

/**
 * The recorder's init config, the data of a vlog/init reply, kept as the JSON text that
 * UgcStartDataManager stores as the capture config.
 */
public class RecordInitBean {
    private String captureData;

    public static RecordInitBean parseData(JSONObject data) {
        RecordInitBean bean = new RecordInitBean();
        bean.captureData = data.toString();
        return bean;
    }

    public String getCaptureData() {
        return captureData;
    }
}
