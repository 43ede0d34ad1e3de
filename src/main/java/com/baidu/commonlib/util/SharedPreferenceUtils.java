/*
 * Stores string values in private SharedPreferences files and replaces both the file name and the
 * key with their MD5 hex, so callers must pass the same plain names to read a value back. The
 * three-argument save and get pair each value with a key. The two-argument pair uses MD5 of the
 * already hashed file name as the key, so it holds one value per file, and
 * getBooleanSharedPreferencesValue parses that value. A stored empty string reads back as null.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferenceUtils {
    private static final String TAG = "SharedPreferenceUtils";

    /**
     * 保存key-value
     *
     * @param act      上下文
     * @param filename 文件名
     * @param key      键
     * @param value    值
     */
    public static void saveSharedPreferencesValue(Context act, String filename,
                                                  String key, String value) {
        if (act == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key) || value == null) {
            LogUtil.e(TAG, "Wrong input when saveSharedPreferencesValue！");
            return;
        }
        LogUtil.d(TAG, "saveSharedPreferencesValue: fileName=" + filename + ", key=" + key + ", value=" + value);
        // The file name is hashed here the same way getSharedPreferencesValue hashes it, so the
        // two always resolve to the same 32-character hex file.
        filename = MD5Util.getMD5(filename);
        SharedPreferences sp = act.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        key = MD5Util.getMD5(key);
        try {
            ed.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "save SharedPreferences error=" + e);
        }
        // commit writes synchronously and runs even if putString threw; in that case it commits an
        // empty edit.
        ed.commit();
    }

    /**
     * 移除key-value
     *
     * @param act      上下文
     * @param filename 文件名
     * @param key      键
     */
    public static void removeSharedPreferencesValue(Context act,
                                                    String filename, String key) {
        if (act == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "Wrong input when removeSharedPreferencesValue！");
            return;
        }
        LogUtil.d(TAG, "removeSharedPreferencesValue: fileName=" + filename + ", key=" + key);
        String newFileName = MD5Util.getMD5(filename);
        SharedPreferences sp = act.getSharedPreferences(newFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        key = MD5Util.getMD5(key);
        try {
            ed.remove(key);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "removeSharedPreferencesValue error=" + e);
        }
    }

    /**
     * 保存key-value
     *
     * @param act      上下文
     * @param filename 文件名
     * @param value    值
     */
    public static void saveSharedPreferencesValue(Context act, String filename,
                                                  String value) {
        // Unlike the keyed overload, this one checks no input, so act must be non-null.
        filename = MD5Util.getMD5(filename);
        SharedPreferences sp = act.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The key is a double hash: file name "x" stores its value under md5(md5("x")) inside file
        // md5("x"), and the two-argument getter repeats this.
        String tempFilename = MD5Util.getMD5(filename);
        ed.putString(tempFilename, value);
        ed.commit();
    }

    /**
     * 查找key对应的value
     *
     * @param act      上下文
     * @param filename 文件名
     * @param key      键
     * @return 对应的值，不存在或为空时返回null
     */
    public static String getSharedPreferencesValue(Context act,
                                                   String filename, String key) {
        if (act == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "Wrong input when getSharedPreferencesValue！");
            return null;
        }
        String newFileName = MD5Util.getMD5(filename);
        SharedPreferences sp = act.getSharedPreferences(newFileName,
                Context.MODE_PRIVATE);
        String newKey = MD5Util.getMD5(key);
        String value = sp.getString(newKey, "");
        // A missing key and a stored empty string both come back as null, so callers cannot tell
        // them apart.
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        // Logged through LogUtil.e, which is still gated by sDebug.
        LogUtil.e(TAG, "getSharedPreferencesValue = " + value + ", fileName=" + filename + ", key=" + key);
        return value;
    }

    public static String getSharedPreferencesValue(Context act, String filename) {
        filename = MD5Util.getMD5(filename);
        SharedPreferences sp = act.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        String tempFilename = MD5Util.getMD5(filename);
        String value = sp.getString(tempFilename, "");
        if ("".equals(value) || value == null)
            value = null;

        LogUtil.e(TAG, "get value======" + value);
        return value;
    }

    /**
     * 查找key对应的value
     *
     * @param act          上下文
     * @param filename     文件名
     * @param defaultValue 默认值
     * @return 对应的布尔值，无法解析时返回默认值
     */
    public static boolean getBooleanSharedPreferencesValue(Context act,
                                                           String filename, boolean defaultValue) {
        // Reads the per-file store, so it only sees values written by the two-argument save.
        String value = getSharedPreferencesValue(act, filename);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        value = value.trim();
        // Only an exact lowercase "true" or "false" after trimming is recognised; for example, "
        // TRUE " returns defaultValue.
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        } else {
            return defaultValue;
        }
    }
}
