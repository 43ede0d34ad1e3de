package com.baidu.ugc.utils;

import java.util.List;

public class ListUtils {

    /**
     * True for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 0 for null.
     */
    public static int getCount(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
