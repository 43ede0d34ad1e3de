/*
 * Decodes standard-alphabet Base64 text into bytes with Android's DEFAULT flags.
 */
package com.baidu.commonlib.util;

import android.util.Base64;

/**
 * Base64工具类
 */
public class Base64Utils {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
