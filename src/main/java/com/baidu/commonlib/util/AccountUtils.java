/*
 * Returns account identifiers, preferring values cached in DataManager over those kept in
 * SharedPreferences.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;

import java.util.UUID;

public class AccountUtils {

	public static long getUcid(Context context) {
		long ucidTmp = 0;
		// A positive in-memory id wins; otherwise the stored "ucid_key" is parsed, and a missing
		// or non-numeric value is caught and gives 0.
		if (DataManager.getInstance().getUCID() > 0) {
			ucidTmp = DataManager.getInstance().getUCID();
		} else {
			try {
				ucidTmp = Long.parseLong(SharedPreferenceUtils
						.getSharedPreferencesValue(context, "ucid_key"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ucidTmp;
	}
	
	/**
	 * 获得uuid
	 */
	public static String getUuid(Context context) {
		String uuid = DataManager.getInstance().getUUID();
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		// A UUID is generated once and persisted, then cached in DataManager so later calls skip
		// preferences.
		uuid = SharedPreferenceUtils.getSharedPreferencesValue(context, "uuid");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			SharedPreferenceUtils.saveSharedPreferencesValue(context, "uuid", uuid);
		}
		DataManager.getInstance().setUUID(uuid);
		return uuid;
	}
}
