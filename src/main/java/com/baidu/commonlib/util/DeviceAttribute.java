/*
 * Gathers device and network details from Android system services and joins them into one
 * dash-separated string. Several of them are also copied into static fields of DataManager.
 * getDeviceType drives this by calling getLocalIPAddress, getLocalMacAddress and getDisplayMetrics
 * and caching each result in instance fields, so the Context constructor must be used first.
 * getIMEI takes its Context as a parameter, while the static getScreenHeightIntPx uses the
 * DataManager singleton's Context.
 */
package com.baidu.commonlib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.baidu.commonlib.DataManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceAttribute {
	/**
	 * These fields hold the values last gathered by getDeviceType and start as empty strings.
	 */
	private String imei = "";
	private String imsi = "";
	private String ip = "";
	private String mac = "";
	private String telNum = "";
	private String version = "";
	private String screenPix = "";
	private String telType = "";
	private Context context;
	private static final String TAG = "DeviceAttribute";

	public DeviceAttribute() {
	}

	public DeviceAttribute(Context context) {
		this.context = context;
	}

	/**
	 * 获取手机IP
	 * 
	 * @return
	 */
	public String getLocalIPAddress() {
		// Returns the first non-loopback IPv4 address in interface enumeration order, skipping
		// IPv6. Gives null when there is none or enumeration throws.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.e("Error", ex.toString());
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public String getDeviceType() {
		TelephonyManager telManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			this.imei = telManager.getDeviceId();
			// The string concatenation turns a null subscriber id into the text "null".
			this.imsi = "" + telManager.getSubscriberId();
		} catch (Exception e) {
			LogUtil.d(TAG, "system error when getDeviceType: " + e.getMessage());
		}
		this.ip = getLocalIPAddress();
		this.mac = getLocalMacAddress();
		LogUtil.e(TAG, "mac===============" + this.mac);

		try {
			this.telNum = telManager.getLine1Number();
		} catch (Exception e) {
			LogUtil.d(TAG, "system error when getDeviceType: " + e.getMessage());
		}
		// A null phone number becomes empty, so its segment in the joined string is blank.
		if (this.telNum == null) {
			this.telNum = "";
		}

		this.version = Build.VERSION.SDK;
		this.screenPix = getDisplayMetrics(this.context);
		this.telType = Build.MODEL;
		StringBuilder sb = new StringBuilder();
		// Eight values in fixed order, separated by '-': imei, imsi, ip, mac, phone number, SDK
		// version, screen size and model.
		sb.append(this.imei).append('-').append(this.imsi).append('-')
				.append(this.ip).append('-').append(this.mac).append('-')
				.append(this.telNum).append('-').append(this.version)
				.append('-').append(this.screenPix).append('-')
				.append(this.telType);

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// NETWORK is written only when a mobile NetworkInfo exists, and each later check
			// overwrites the earlier one. A connected mobile link replaces "wifi" with "3G", and
			// an active mobile network with CDMA, GPRS or EDGE subtype replaces that with a
			// carrier 2G label. Exceptions here are ignored.
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				NetworkInfo.State gprs = cm.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();

				if (gprs != null) {
					NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiInfo != null
							&& wifiInfo.getState().name().equals("CONNECTED")) {
						DataManager.NETWORK = "wifi";
					}
					if (gprs.name().equals("CONNECTED")) {
						DataManager.NETWORK = "3G";
					}
					NetworkInfo activeInfo = cm.getActiveNetworkInfo();
					if (activeInfo != null
							&& activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						switch (activeInfo.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_CDMA:
							DataManager.NETWORK = "电信2G";
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
							DataManager.NETWORK = "联通2G";
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							DataManager.NETWORK = "移动2G";
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Copies the values just gathered into DataManager's static fields.
		DataManager.PVERSION = this.version;
		DataManager.HARDWARE = this.imei;
		DataManager.IP = this.ip;
		DataManager.CONTACT = this.telNum;
		DataManager.PHONE_TYPE = this.telType;
		return sb.toString();
	}

	/**
	 * 获取手机mac地址,幷将mac地址中的":"替换
	 * 
	 * @return
	 */
	public String getLocalMacAddress() {

		// Without the ACCESS_WIFI_STATE permission, an empty string is returned before the Wi-Fi
		// service is touched.
		if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)){
			return "";
		}
		WifiManager wifi = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		String mac = "";
		WifiInfo info = null;
		try {
			info = wifi.getConnectionInfo();
		} catch (Exception e) {
			return "";
		}
		if (info != null) {
			mac = info.getMacAddress();
			// A null or empty address gives "". Otherwise colons and dots are removed, so
			// 12:34:56:78:9a:bc becomes 123456789abc.
			if ("".equals(mac) || mac == null) {
				mac = "";
			} else {
				mac = mac.replaceAll(":", "");
				mac = mac.replaceAll("\\.", "");// ip帶的.號也替換
			}

		}
		return mac;
	}

	private String getDisplayMetrics(Context mContext) {
		DisplayMetrics dm = mContext.getApplicationContext().getResources()
				.getDisplayMetrics();
		String sDisplay = "";
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;

		// Gives width x height in pixels as currently reported, e.g. 1080x1920.
		sDisplay += String.valueOf(displayWidth);
		sDisplay += "x" + String.valueOf(displayHeight);
		return sDisplay;
	}

	/*
	 * 异常处理防止闪退
	 */
	public String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The result always starts with "imei". A missing manager, a null device id or an
			// exception gives that prefix followed by a fixed digit literal.
			if (tm == null || tm.getDeviceId() == null) {
				return "imei" + "112233232332323";
			}
		} catch (Exception e) {
			return "imei" + "112233232332323";
		}
		return "imei" + tm.getDeviceId();
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeightIntPx() {
		// Being static, this uses the DataManager singleton's Context rather than this.context,
		// and it returns the default display height in pixels.
		WindowManager wm = (WindowManager) DataManager.getInstance()
				.getContext().getSystemService(Context.WINDOW_SERVICE);
		int mScreenHeight = wm.getDefaultDisplay().getHeight();
		return mScreenHeight;
	}
}
