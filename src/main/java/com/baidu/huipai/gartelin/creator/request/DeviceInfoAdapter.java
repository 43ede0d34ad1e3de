/*
 * Supplies the SDK's device CUID by asking DeviceIdHelper for the id tied to the application-wide
 * context.
 */
package com.baidu.huipai.gartelin.creator.request;

import com.baidu.huipai.MainApplication;
import com.baidu.huipai.gartelin.device.DeviceIdHelper;
import com.baidu.ugc.api.device.IDeviceInfo;

public class DeviceInfoAdapter implements IDeviceInfo {
    @Override
    public String deviceCuid() {
        return DeviceIdHelper.getDeviceId(MainApplication.getInstance());
    }
}
