package com.baidu.searchbox.common.util;

/**
 * 提供设置 SDK 开关功能的类
 */
public class FeatureFlags {

    /**
     * <p>SDK 功能开关</p>
     */
    public static boolean enabled;
}
