/*
 * Connects the app to a push service through one shared instance, choosing and starting a push
 * system, then registering the device and the logged-in user. init must run first: it sets the
 * context and keys, creates pushAPI once, and asks the push module which system to start. Both
 * outcomes of that query compare the reported system type with prePushType and call start only
 * when the type has changed, so a repeated init does not restart an unchanged system.
 * registerDeviceId passes the channel id on and, on success, goes on to user registration unless
 * the stored logout flag is "true".
 */
package com.baidu.commonlib.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.AccountUtils;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.commonlib.util.LogUtil;
import com.baidu.commonlib.util.SharedPreferenceUtils;
import com.baidu.wolf.sdk.core.ModuleProvider;
import com.baidu.wolf.sdk.pubinter.push.CIPushAPI;
import com.baidu.wolf.sdk.pubinter.push.MessagePushListener;
import com.baidu.wolf.sdk.pubinter.push.Response;

public class UnionPushManager {

	private static final String TAG = UnionPushManager.class.getSimpleName();

	/**
	 * Filled from manifest meta-data by init; it stays empty until then.
	 */
	private String appKey = "";
	private String baiduYunApiKey = "";
	/**
	 * Reset from pushAPI in init and in both callbacks of the push-system query.
	 */
	private int pushType = PUSH_TYPE_SERVER;

	private Context context;

	public static final int PUSH_TYPE_SERVER = 0;
	public static final int PUSH_TYPE_BAIDUYUN = 1;

	private CIPushAPI pushAPI = null;
	/**
	 * Starts at -1, so the first reported type, such as 0 or 1, differs from it and triggers
	 * start.
	 */
	private int prePushType = -1;

	private UnionPushManager() {

	}

	/**
	 * Holder idiom: instance is built on the first getInstance call, and the JVM's class
	 * initialisation keeps that creation single even across threads.
	 */
	private static class InnerFactory {
		private static UnionPushManager instance = new UnionPushManager();
	}

	public static UnionPushManager getInstance() {
		return InnerFactory.instance;
	}

	public void init(Context context) {
		this.context = context;
		baiduYunApiKey = ConfigEnvironAttributes.getMetaValueByKey(context,
				"baidu_push_api_key");
		LogUtil.d(TAG, "baiduYunApiKey:" + baiduYunApiKey);
		appKey = ConfigEnvironAttributes.getMetaValueByKey(context, "wolf_key");
		LogUtil.d(TAG, "appKey:" + appKey);

		// Only the first init creates the API; later calls reuse it but still reread both keys and
		// query the push system again.
		if (pushAPI == null) {
			pushAPI = ModuleProvider.getInstance(context).getPushModule()
					.getPushAPI(context);
			pushAPI.setUseTestServer(false);
		}
		pushType = pushAPI.getPushSystemType();
		getStartPushSystem();
	}

	/**
	 * Does nothing before init has set a context; otherwise it always starts cloud push work with
	 * the manifest API key, whatever pushType holds.
	 */
	public void start() {
		if (context == null) {
			return;
		}
		PushManager.startWork(context, 0,
				baiduYunApiKey);
	}

	public void registerDeviceId(String channelId) {
		LogUtil.d(TAG, "registerDeviceId channelId:" + channelId);
		pushAPI.setChannelId(channelId);
		pushAPI.registerDeviceId(appKey, ConfigEnvironAttributes
				.getAppVersionName(context), new MessagePushListener() {
			@Override
			public void onSuccess(Response response) {
				LogUtil.d(TAG, "registerDeviceId : success");
				// A successful device registration leads on to user registration, which goes
				// through the logout check first.
				registerUseridAfterSuccessLogin();
			}

			@Override
			public void onError(Response response) {
				LogUtil.d(TAG, "registerDeviceId error content： "
						+ response.getErrorContent() + "; errorMsg= "
						+ response.getErrorMsg());
			}
		});
	}

	public void registerUserId() {
		long ucId = AccountUtils.getUcid(context);
		// AccountUtils.getUcid returns 0 when no valid id is stored, so an unknown user or an
		// empty session skips registration entirely.
		if (ucId <= 0 || TextUtils.isEmpty(DataManager.getInstance().sessionID)) {
			return;
		}

		pushAPI.registerUserId(appKey, ConfigEnvironAttributes
				.getAppVersionName(context), ucId, DataManager.getInstance().sessionID,
				new MessagePushListener() {

					@Override
					public void onSuccess(Response response) {
						LogUtil.d(TAG, "registerUserId : success");

					}

					@Override
					public void onError(Response response) {
						LogUtil.d(TAG, "registerUserId : error");

					}
				});
	}

	public void unregisterUserId() {
		// Any exception, including one thrown when init never created pushAPI, is printed and
		// swallowed so the caller can continue.
		try {
			pushAPI.unregisterUserId(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterDeviceId() {
		try {
			pushAPI.unregisterDeviceId(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerUseridAfterSuccessLogin() {
		// A missing flag counts as logged in; only the exact string "true" stops registration.
		boolean isLogout = false;
		if (SharedPreferenceUtils.getSharedPreferencesValue(context,
				"islogout") != null) {
			isLogout = SharedPreferenceUtils.getSharedPreferencesValue(context,
					"islogout").equals("true");
		}
		if (isLogout) {
			return;
		}
		registerUserId();
	}

	private void getStartPushSystem() {
		pushAPI.getStartPushSystem(appKey, new MessagePushListener() {
			@Override
			public void onSuccess(Response response) {

				// Same as onError: whatever the query result, the current type is read and start
				// runs only on a change.
				pushType = pushAPI.getPushSystemType();
				if (prePushType != pushType) {
					prePushType = pushType;
					start();
				}
			}

			@Override
			public void onError(Response response) {
				pushType = pushAPI.getPushSystemType();
				if (prePushType != pushType) {
					prePushType = pushType;
					start();
				}
			}
		});
	}

}
