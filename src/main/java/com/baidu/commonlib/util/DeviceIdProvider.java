package com.baidu.commonlib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备标识
 */
public class DeviceIdProvider {
    private Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    /*
     * 异常处理防止闪退
     */
    @SuppressWarnings("deprecation")
    public String getId(Context context) {
        // The result always starts with "imei". A missing manager, a null ID, or an exception
        // (no READ_PHONE_STATE, or Android 10+) gives a fixed constant after the prefix.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm == null || tm.getDeviceId() == null) {
                return "imei" + "112233232332323";
            }
        } catch (Exception e) {
            return "imei" + "112233232332323";
        }
        return "imei" + tm.getDeviceId();
    }
}
