/*
 * Lets the host app hand the SDK one device identifier string.
 */
package com.baidu.ugc.api.device;

public interface IDeviceInfo {

    String deviceCuid();
}
