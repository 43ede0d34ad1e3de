package com.baidu.ugc.editvideo.filter;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A filter chosen in the editor, kept as JSON in the draft's filter_value column and handed to the
 * muxer.
 */
public class FilterValue implements Serializable {
    private String mId;
    private String mFilterPath;
    /** 2 = a LUT file. */
    private int mType;

    public FilterValue(int type, String filterPath) {
        mType = type;
        mFilterPath = filterPath;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFilterPath() {
        return mFilterPath;
    }

    /**
     * Parses the draft's JSON; empty or bad JSON gives null.
     */
    public static FilterValue parseToBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FilterValue.class);
        } catch (Exception e) {
            return null;
        }
    }
}
