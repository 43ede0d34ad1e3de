package com.baidu.commonlib.util;

/**
 * Maps a preference name to the name it is stored under: its MD5 hex digest.
 */
public class PrefKeys {

    public static String toKey(String key) {
        return MD5Util.getMD5(key);
    }
}
