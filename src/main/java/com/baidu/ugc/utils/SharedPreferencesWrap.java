package com.baidu.ugc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.ugc.UgcSdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences 增强
 *
 */
public class SharedPreferencesWrap {

    private SharedPreferences mSp = null;

    public SharedPreferencesWrap(SharedPreferences sp) {
        mSp = sp;
    }

    /**
     * The name and mode are applied to the context returned by UgcSdk.getInstance().getContext().
     */
    public static SharedPreferencesWrap getSharedPreferences(Context context, String name, int mode) {
        SharedPreferences sp = UgcSdk.getInstance().getContext().getSharedPreferences(name, mode);
        return new SharedPreferencesWrap(sp);
    }

    /**
     * 设置long变量值
     *
     * @param key      key
     * @param longVal  val
     */
    public void setValue(String key, long longVal) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // discarded.
        mSp.edit().putLong(key, longVal).commit();
    }

    /**
     * 设置string变量值
     *
     * @param key    key
     * @param stringVal String val
     */
    public void setValue(String key, String stringVal) {
        mSp.edit().putString(key, stringVal).commit();
    }

    /**
     * 设置int变量值
     *
     * @param key     key
     * @param intVal  int val
     */
    public void setValue(String key, int intVal) {
        mSp.edit().putInt(key, intVal).commit();
    }


    /**
     * 获取long变量值
     *
     * @param key       key
     * @param defaultValue the default value to return
     * @return long val
     */
    public long getLong(String key, long defaultValue) {
        return mSp.getLong(key, defaultValue);
    }



    /**
     * 获取float变量值
     *
     * @param key       key
     * @param defaultValue the default value to return
     * @return float val
     */
    public float getFloat(String key, float defaultValue) {
        return mSp.getFloat(key, defaultValue);
    }

    /**
     * 获取int变量值
     *
     * @param key      key
     * @param defaultValue the default value to return
     * @return int val
     */
    public int getInt(String key, int defaultValue) {
        return mSp.getInt(key, defaultValue);
    }


    /**
     * 获取string变量值
     *
     * @param key    key
     * @param defaultValue the default value to return
     * @return string 值
     */
    public String getString(String key, String defaultValue) {

        return mSp.getString(key, defaultValue);
    }

    /**
     * 设置序列化变量值
     *
     * @param key   key
     * @param value  sVal
     */
    public void set(String key, Serializable value) {

        // 要存储的对象
        byte[] bytes = null;

        ByteArrayOutputStream baos;

        // 对象输出流
        ObjectOutputStream oos;
        try {
            // A null value leaves bytes null, so the key is removed rather than set.
            if (value != null) {
                // 初始化对象输出流
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                // 写入对象
                oos.writeObject(value);

                // 将要存储的对象转为byte数组
                bytes = baos.toByteArray();
                // 关闭流
                baos.close();
                oos.close();

            }
        } catch (Exception e) {
            // Any serialization failure, such as a non-serializable field in the object graph,
            // also removes the key, so no older value survives a failed write.
            e.printStackTrace();
            bytes = null;
        }

        // 编码后再存储
        String result = null;
        if (bytes != null) {
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
        }

        // Whenever nothing is stored, the key is removed, so getSerializable later returns its
        // default.
        if (!TextUtils.isEmpty(result)) {
            mSp.edit().putString(key, result).commit();
        } else {
            mSp.edit().remove(key).commit();
        }
    }

    /**
     * 获取序列化变量值
     *
     * @param key   key
     * @param defaultValue   默认值
     */
    public <T> T  getSerializable(String key, Serializable defaultValue) {

        // object存储的对象
        Object object = null;

        ByteArrayInputStream bais;

        // 对象输入流与对象输出对应
        ObjectInputStream ois;
        // Every failure falls back to defaultValue and is only logged. This includes an absent
        // key, text that is not Base64, or bytes that no longer deserialize.
        try {
            // 取出omagesh对象 获取key为name的Base64格式的String字符串
            String omagesh = mSp.getString(key, null);

            // base64解码后初始化对象输入流并取出对象
            bais = new ByteArrayInputStream(Base64.decode(omagesh, Base64.DEFAULT));
            ois = new ObjectInputStream(bais);
            object = ois.readObject();
            bais.close();
            ois.close();

        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        if (object != null) {
            // The cast is unchecked. If the stored class differs from T, the ClassCastException
            // surfaces at the caller's assignment, not here.
            return (T) object;
        }
        return (T) defaultValue;
    }


    /**
     * @return 获取Editor  备用 可扩展【谨慎使用，必要时记得清除一条数据】
     */
    public SharedPreferences.Editor getEditor() {
        // Every call returns a new Editor. Nothing it changes is saved until the caller calls
        // commit() or apply() on it.
        return mSp.edit();
    }

}
