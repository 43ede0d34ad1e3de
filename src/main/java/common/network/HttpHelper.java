/*
 * Builds the user agent, version name and package type strings and caches them in static fields;
 * it also makes one-entry POST parameter maps. userAgent appends apkType, which uses
 * getVersionName, so all three caches fill on the first userAgent call. An empty cached value
 * means it has not been computed yet, so a failed lookup is retried on the next call.
 */
package common.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import common.utils.AppContext;
import common.utils.VLogUtils;

import java.util.HashMap;

public class HttpHelper {

	public static final int TIME_OUT_DELAY = 10000;

	private static String _USER_AGENT = "";
	private static String _VERSION_NAME = "";
	private static String _APK_TYPE = "";

	public static String getCurProcessName(Context context) {
		// Fallback process name; userAgent also compares against it to tell the app's main process
		// from other processes.
		String defaultName = "com.baidu.minivideo";
		if (null == context) {
			return defaultName;
		}
		try {
			String curProcess = VLogUtils.getCurrentProcessName(context);
			return curProcess != null ? curProcess : defaultName;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultName;
		}
	}

	/**
	 * 获取网络访问代理
	 */
	@Deprecated
	public static String userAgent() {
		if (TextUtils.isEmpty(_USER_AGENT)) {
			String userAgent = System.getProperty("http.agent");
			final String curProcessName = getCurProcessName(AppContext.get());
			String mobilePeople = "com.baidu.minivideo";
			if (mobilePeople.equals(curProcessName)) {
				try {
					// Below API 19 the agent is read from a new WebView; from 19 on
					// WebSettings.getDefaultUserAgent is used. Any exception falls back to the
					// http.agent system property.
					if (Build.VERSION.SDK_INT < 19) {
						_USER_AGENT = new WebView(AppContext.get()).getSettings().getUserAgentString();
					} else {
						_USER_AGENT = WebSettings.getDefaultUserAgent(AppContext.get());
					}
				} catch (Exception e) {
					_USER_AGENT = userAgent;
				}
			} else {
				if (TextUtils.isEmpty(userAgent)) {
					_USER_AGENT = "Mozilla/5.0 (Linux; Android "
							+ Build.VERSION.RELEASE
							+ ";"
							+ Build.MODEL
							+ " Build/"
							+ Build.ID
							+ "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36";
				} else {
					_USER_AGENT = userAgent;
				}
			}
			// Runs only while the cache is empty, so the apkType suffix is appended once.
			_USER_AGENT = _USER_AGENT + " bdminivideo/" + apkType();
		}
		return _USER_AGENT;
	}

	public static String getVersionName(Context context) {
		if (TextUtils.isEmpty(_VERSION_NAME) && context != null) {
			_VERSION_NAME = VLogUtils.getVersionName(context);
		}
		return _VERSION_NAME;
	}

	public static String apkType() {
		if(TextUtils.isEmpty(_APK_TYPE)){
			try {
				// An exception leaves the cache empty, so the next call tries again.
				_APK_TYPE = getVersionName(AppContext.get()) + " (Baidu; P1 "+ Build.VERSION.RELEASE + ")";
			} catch (Exception e) {
			}
		}
		return _APK_TYPE;
	}

	public static HashMap<String,String> makePostParams(final String key){
		return makePostParams(key,null);
	}

	public static HashMap<String,String> makePostParams(final String key, final String value){
		HashMap<String,String> map = new HashMap<String,String>();
		if(TextUtils.isEmpty(key)){
			return map;
		}
		// A null or empty value is stored as an empty string, so makePostParams("page") yields one
		// entry, page mapped to "".
		String v = TextUtils.isEmpty(value) ? "" : value;
		map.put(key,v);
		return map;
	}
}
