/*
 * Static helpers for request identity and request parameters. They resolve the app package name
 * with a fixed fallback. They lazily cache the device cuid and a user-agent fragment built from
 * that cuid. They also build single-entry parameter maps. An empty string in a cache field means
 * the value has not been computed yet.
 */
package common.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import common.utils.AppContext;
import common.utils.FileUtils2;

import java.util.HashMap;

public class NetworkHelper {
    private static String packageNameCache = "";
    private static String cuidCache = "";
    private static String userAgent = "";

    /**
     * The fixed fallback is returned when the context is null, when the lookup returns null, or
     * when the lookup throws.
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return  "com.baidu.minivideo";
        } else {
            try {
                String packageName = FileUtils2.getPackageName(context);
                if (packageName == null) {
                    packageName  = "com.baidu.minivideo";
                }
                return packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  "com.baidu.minivideo";
    }

    public static String getCuid(Context context) {
        // An empty result from FileUtils2 is not kept, so the lookup is retried on the next call.
        if (TextUtils.isEmpty(cuidCache) && context != null) {
            cuidCache = FileUtils2.getCuid(context);
        }
        return cuidCache;
    }

    /**
     * Builds the cuid followed by a parenthesized tag that contains Build.VERSION.RELEASE. If this
     * throws, the field stays empty and the next call tries again.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            try {
                String cuid = getCuid(AppContext.get());
                StringBuilder builder = new StringBuilder();
                builder.append(cuid);
                builder.append(" (Baidu; P1 ");
                builder.append(Build.VERSION.RELEASE);
                builder.append(")");

                userAgent = builder.toString();
            } catch (Exception ignore) {

            }
        }

        return userAgent;
    }

    /**
     * The key maps to an empty string.
     */
    public static HashMap<String, String> singleParamMap(String key) {
        return paramMap(key, null);
    }

    public static HashMap<String, String> paramMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();

        // An empty or null key yields an empty map rather than one with a blank key.
        if (TextUtils.isEmpty(key)) {
            return map;
        }

        // A null or empty value is stored as "" so the map never holds null.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        map.put(key, value);
        return map;
    }
}
