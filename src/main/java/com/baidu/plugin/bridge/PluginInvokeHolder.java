/*
 * Holds one static, publicly writable InvokeListener for shared access.
 */
package com.baidu.plugin.bridge;

import com.baidu.searchbox.plugin.api.InvokeListener;

public class PluginInvokeHolder {
     public static InvokeListener invokeListener;
}
