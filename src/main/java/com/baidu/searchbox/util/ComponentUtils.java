package com.baidu.searchbox.util;

import com.baidu.searchbox.common.util.FeatureFlags;

/**
 * 组建处理工具类
 */
public final class ComponentUtils {
    /**
     * 指明组建的类型
     */
    public enum ComponentType {
        /**
         * 应用的所有组建
         */
        ALL,
        /**
         * Acttivity 组建
         */
        ACTIVITY,

        /**
         * Serice 组建
         */
        SERVICE,

        /**
         * Receiver 组建
         */
        RECEIVER,

        /**
         * content provider 组建
         */
        PROVIDER,
    }

    /**
     * Read once at class load, so later changes to FeatureFlags.enabled are not seen here.
     */
    private static final boolean enabled = true && FeatureFlags.enabled;
}
