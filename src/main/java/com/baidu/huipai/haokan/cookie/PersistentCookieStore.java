/*
 * Process-wide cookie store keyed by exact request host and mirrored in SharedPreferences.
 * Preferences hold two kinds of entry. A host key maps to the comma-joined cookie tokens for that
 * host. A token key (name@domain) maps to the cookie, Java-serialized and written as uppercase
 * hex. The constructor rebuilds memory from these entries; add, remove and removeAll change memory
 * first, then write preferences through ShadowEditor. get drops expired cookies from memory only.
 */
package com.baidu.huipai.haokan.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.hao123.framework.utils.ShadowEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {
    private static final String LOG_TAG = "PersistentCookieStore";
    private static final String COOKIE_PREFS = "Cookies_Prefs";

    /**
     * Both the outer map and the per-host inner maps are concurrent.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies;
    private final SharedPreferences cookiePrefs;

    private static PersistentCookieStore mInstance;
    private static final Object mLock = new Object();

    /**
     * Locking on mLock makes concurrent first calls share one instance; later calls reuse it and
     * ignore the context passed.
     */
    public static PersistentCookieStore getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new PersistentCookieStore(context);
            }
            return mInstance;
        }
    }

    private PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, 0);
        cookies = new ConcurrentHashMap<>();
        // 初始化本地 cookie 缓存
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // 这里存的可能是 Long 而不是 String
            Object value = entry.getValue();
            String v = value instanceof Long ? Long.toString((Long) value) : (String) value;
            // Every entry, token entries included, is read as a possible host list; a name counts
            // only when a preference with that name exists and decodes to a cookie, which is then
            // filed under the entry's key as host.
            String[] cookieNames = TextUtils.split(v, ",");

            for (String name : cookieNames) {
                String encodedCookie = cookiePrefs.getString(name, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        // Host maps are created lazily, so a host with no decodable cookie gets no
                        // entry.
                        if (!cookies.containsKey(entry.getKey())) {
                            cookies.put(entry.getKey(), new ConcurrentHashMap<String, Cookie>());
                        }
                        cookies.get(entry.getKey()).put(name, decodedCookie);
                    }
                }
            }
        }
    }

    protected String getCookieToken(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }


    public void add(HttpUrl uri, Cookie cookie) {
        String name = getCookieToken(cookie);


        // A URL without a host is ignored and nothing is stored.
        if (TextUtils.isEmpty(uri.host())) {
            return;
        }

        //将cookies缓存到内存中 已存在相同的cookie则跳过
        if (!cookies.containsKey(uri.host()) || cookie == null) {

        } else if (isRemoval(cookie)) {
            // A removal for a token this host doesn't hold does nothing; an unknown host falls
            // through so its map gets created.
            if (!cookies.get(uri.host()).containsKey(name)) {
                return;
            }
        } else if (cookieEquals(cookie, cookies.get(uri.host()).get(name))) {
            // An identical stored cookie (same name, value, domain and path) ends the call; expiry
            // isn't compared, so a cookie differing only in expiry is not rewritten.
            return;
        }


        // Check and put share the lock so two threads adding a host's first cookie don't each
        // install a map and lose the other's entry.
        synchronized (cookies) {
            if (!cookies.containsKey(uri.host())) {
                cookies.put(uri.host(), new ConcurrentHashMap<String, Cookie>());
            }
        }
        ConcurrentHashMap<String, Cookie> cookieMap = cookies.get(uri.host());

        if (cookieMap == null) {
            return;
        }
        // A value of "deleted" or an expired cookie removes the token instead of storing it.
        boolean removal = isRemoval(cookie);
        if (removal) {
            if (cookieMap.containsKey(name)) {
                cookieMap.remove(name);
            }
        } else {
            cookieMap.put(name, cookie);
        }

        // 讲cookies持久化到本地
        SharedPreferences.Editor prefsWriter = cookiePrefs.edit();
        // The host's token list is rewritten every time, so a removed token drops out of the list
        // the constructor reads; on removal no token entry is written.
        Map<String, Cookie> cookieMapForCookiePrefs = cookies.get(uri.host());
        if (cookieMapForCookiePrefs != null) {
            prefsWriter.putString(uri.host(), TextUtils.join(",", cookieMapForCookiePrefs.keySet()));
        }
        if (!removal) {
            prefsWriter.putString(name, encodeCookie(new SerializableOkHttpCookies(cookie)));
        }

        ShadowEditor.apply(prefsWriter);
    }

    private boolean isRemoval(Cookie cookie) {
        // expiresAt is compared with wall-clock milliseconds.
        return "deleted".equals(cookie.value()) || cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * A null on either side counts as unequal, so the first cookie under a token always gets
     * stored.
     */
    private boolean cookieEquals(Cookie cookie, Cookie cookie1) {
        try {
            return cookie != null && cookie1 != null
                    && cookie.name().equals(cookie1.name())
                    && cookie.value().equals(cookie1.value()) && cookie.domain().equals(cookie1.domain())
                    && cookie.path().equals(cookie1.path());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a new list, empty for unknown hosts. Matching is by exact host only, with no domain
     * or path check; expired cookies are dropped from memory and not returned.
     */
    public List<Cookie> get(HttpUrl uri) {
        ArrayList<Cookie> ret = new ArrayList<>();
        ConcurrentHashMap<String, Cookie> hostCookies = cookies.get(uri.host());
        if (hostCookies != null) {
            long now = System.currentTimeMillis();
            // ConcurrentHashMap iterators tolerate removal, so expired entries can be dropped
            // inside the loop; preferences still keep them.
            for (Map.Entry<String, Cookie> entry : hostCookies.entrySet()) {
                if (entry.getValue().expiresAt() < now) {
                    hostCookies.remove(entry.getKey());
                } else {
                    ret.add(entry.getValue());
                }
            }
        }

        return ret;
    }

    /**
     * Clears every entry in this preference file, host lists and tokens alike, then memory; the
     * result is always true.
     */
    public boolean removeAll() {
        SharedPreferences.Editor prefsWriter = cookiePrefs.edit();
        prefsWriter.clear();
        ShadowEditor.apply(prefsWriter);
        cookies.clear();
        return true;
    }

    /**
     * Returns true only when the host held this token; then the token entry is deleted and the
     * host list rewritten.
     */
    public boolean remove(HttpUrl uri, Cookie cookie) {
        String name = getCookieToken(cookie);

        if (cookies.containsKey(uri.host()) && cookies.get(uri.host()).containsKey(name)) {
            cookies.get(uri.host()).remove(name);


            SharedPreferences.Editor prefsWriter = cookiePrefs.edit();
            if (cookiePrefs.contains(name)) {
                prefsWriter.remove(name);
            }
            Map<String, Cookie> cookieMap = cookies.get(uri.host());
            if (cookieMap != null) {
                prefsWriter.putString(uri.host(), TextUtils.join(",", cookieMap.keySet()));
            }
            ShadowEditor.apply(prefsWriter);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Flattens all hosts into a new list; a cookie stored under two hosts appears twice.
     */
    public List<Cookie> getCookies() {
        ArrayList<Cookie> ret = new ArrayList<>();
        for (ConcurrentHashMap<String, Cookie> hostCookies : cookies.values())
            ret.addAll(hostCookies.values());

        return ret;
    }

    /**
     * cookies 序列化成 string
     *
     * @param cookie 要序列化的cookie
     * @return 序列化之后的string
     */
    protected String encodeCookie(SerializableOkHttpCookies cookie) {
        if (cookie == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException in encodeCookie", e);
            return null;
        }

        // Hex keeps the serialized bytes a printable string that preferences can hold.
        return byteArrayToHexString(os.toByteArray());
    }

    /**
     * 将字符串反序列化成cookies
     *
     * @param cookieString cookies string
     * @return cookie object
     */
    protected Cookie decodeCookie(String cookieString) {
        // Any IO or class error returns null, and the constructor skips null results.
        byte[] bytes = hexStringToByteArray(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableOkHttpCookies) objectInputStream.readObject()).getCookies();
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d(LOG_TAG, "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    /**
     * 二进制数组转十六进制字符串
     *
     * @param bytes byte array to be converted
     * @return string containing hex values
     */
    protected String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            // Masking turns a signed byte into 0..255, and values under 16 get a leading '0' so
            // each byte is exactly two digits; byte -1 becomes 255, "ff", then "FF", and byte 10
            // becomes "0a", then "0A".
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * 十六进制字符串转字节数组
     *
     * @param hexString string of hex-encoded values
     * @return decoded byte array
     */
    protected byte[] hexStringToByteArray(String hexString) {
        // Characters are read in pairs, so the input needs even length; "0AFF" gives (0<<4)+10 =
        // 10 and (15<<4)+15 = 255, stored as byte -1.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }


}
