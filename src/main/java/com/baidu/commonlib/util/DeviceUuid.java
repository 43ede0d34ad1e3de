/*
 * Returns a device UUID, looking first in the DataManager cache, then in stored preferences, and
 * otherwise generating a random one and saving it, so later calls and later runs return the same
 * value.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;

import java.util.UUID;

public class DeviceUuid {

    public static String getUuid(Context context) {
        String uuid = DataManager.getInstance().getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        uuid = PrefsStore.getValue(context, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsStore.putValue(context, "uuid", uuid);
        }
        DataManager.getInstance().setUUID(uuid);
        return uuid;
    }
}
