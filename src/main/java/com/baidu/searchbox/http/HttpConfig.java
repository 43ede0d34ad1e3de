/*
 * Holds the shared log tag and the debug switch that gates network logging.
 */
package com.baidu.searchbox.http;

public class HttpConfig {

    public static final String TAG = "baidu_network";

    public static final boolean DEBUG = true;

}
