/*
 * Static helpers that read device facts: locale, OS release, model and brand from Build, the
 * device id, RAM and external storage sizes in megabytes, whether the data link is cellular, and
 * the current process name. Each method that queries a system service or storage catches Throwable
 * and returns a neutral value ("", 0 or false), so a missing permission or service never reaches
 * the caller as an exception.
 */
package com.norleria.stream.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Locale;

class PhoneUtil {

    public static String getSystemLanguage() {
        // Returns only the language code of the default locale, e.g. "en", without the region.
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    static String getIMEI(Context application) {
        try {
            TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted, this returns "" before getDeviceId is called; any
            // exception from getDeviceId, such as a SecurityException, also ends in "".
            if(tm == null || ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
                return "";
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        }catch (Throwable e) {
            return "";
        }
        return "";
    }

    static int getAvailMemory(Context context){
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // Without an ActivityManager, MemoryInfo keeps its zero defaults and the result is 0.
            if(am != null)
                am.getMemoryInfo(mi);
            // Bytes become megabytes through two truncating divisions, e.g. 3,221,225,472 bytes
            // gives 3072.
            return (int)(mi.availMem/1024/1024);
        }catch (Throwable e) {
            return 0;
        }
    }

    static int getTotalMemory(Context context){
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if(am != null)
                am.getMemoryInfo(mi);
            return (int)(mi.totalMem/1024/1024);
        }catch (Throwable e) {
            return 0;
        }
    }

    static long  getTotalSpace() {
        long bytes = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Below API 18 the byte getters are not called, so bytes stays 0 and the result is 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                bytes = stat.getTotalBytes();
        }catch (Throwable e) {
            return 0;
        }
        // Truncating conversion to megabytes of the external storage root's total size.
        return bytes/1024/1024;
    }

    static long  getAvailableSpace() {
        long bytes = 0;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                bytes = stat.getAvailableBytes();
        }catch (Throwable e) {
            return 0;
        }
        // Same truncating megabyte conversion, using the bytes available to the app.
        return bytes/1024/1024;
    }

    static boolean isMobile(Context context){
        boolean b = false;
        try {
            // Before Lollipop only the TYPE_MOBILE network is checked; from Lollipop on, every
            // network is scanned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null)
                    b = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
            } else {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    Network[] networks = cm.getAllNetworks();
                    // A connected mobile network sets true, but scanning continues; the first
                    // connected Wi-Fi network forces false and stops, so Wi-Fi wins: [mobile,
                    // wifi] gives false, and [mobile] alone gives true. Other connected types
                    // leave the value unchanged.
                    for (Network network : networks) {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        if (networkInfo.isConnected()) {
                            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                b = true;
                            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                b = false;
                                break;
                            }
                        }
                    }
                }
            }
        }catch (Throwable e) {
        }
        // Any exception, including a null NetworkInfo in the loop, ends the check with the value
        // held so far.
        return b;
    }

    public static String getAppProcessName(Context context) {
        try {
            // Finds this process by matching its pid among the running processes; "" if none
            // matches or the lookup throws.
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
            return processName;
        }catch (Throwable e) {
            return "";
        }
    }
}
