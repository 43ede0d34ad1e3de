package com.baidu.ugc.provided;

import com.baidu.ugc.UgcSdk;

/**
 * Device facts from the host app, through the SDK's IPoxy.
 */
public class DeviceInfoProvided {

    public static String deviceCuid() {
        return UgcSdk.getInstance().getIPoxy().getDeviceInfo().deviceCuid();
    }
}
