package com.baidu.ugc;

/**
 * Build switches of the SDK.
 */
public class Config {
    public static final boolean DEBUG = false;
}
