/*
 * Resolves a device id once and caches it in a static field. It checks memory first, then the
 * "device_cuid_new" preference, and otherwise calls a library method and saves the result back to
 * preferences. Each time the cache is filled, U+0010 characters are removed and the Base64 of the
 * value's bytes is handed to AppCookieJar.setCuid.
 */
package com.baidu.huipai.gartelin.device;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.prefs.core.store.PrefsUtils;
import com.baidu.util.Base64Encoder;
import com.baidu.huipai.gartelin.cookie.AppCookieJar;

public class DeviceIdHelper {

    private static String cachedValueA = "";
    private static String cuid = "";
    private static String cachedValueC = "";
    private static String cachedValueD = "";

    /**
     * 获取设备号
     */
    public static String getDeviceId(Context context) {
        // Once cuid is non-empty, later calls return it without reading preferences or touching
        // the cookie jar again.
        if (TextUtils.isEmpty(cuid)) {
            cuid= PrefsUtils.getString("device_cuid_new", "");
            if (TextUtils.isEmpty(cuid)) {
                // If the call throws, cuid keeps its previous empty value, and the next
                // getDeviceId call tries again.
                try {
                    cuid = com.baidu.android.common.a.a.a(context);
                    cuid = cuid.replace("\u0010", "");
                    PrefsUtils.putString("device_cuid_new", cuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cuid = cuid.replace("\u0010", "");
            }
            // The cookie jar is updated only on the call that fills the cache. The value passed is
            // the Base64 of cuid's bytes in the default charset.
            AppCookieJar.setCuid(new String(Base64Encoder.encode(cuid.getBytes())));
        }
        return cuid;
    }


}
