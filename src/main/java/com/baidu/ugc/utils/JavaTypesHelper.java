package com.baidu.ugc.utils;

public class JavaTypesHelper {

    /**
     * defaultValue when value is null or no whole number.
     */
    public static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
