package com.baidu.ugc.publish.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True for null, empty text and the text "null".
     */
    public static boolean isNull(String text) {
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
