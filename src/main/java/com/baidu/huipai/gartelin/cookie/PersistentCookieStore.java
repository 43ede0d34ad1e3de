/*
 * Keeps cookies per request host in memory and mirrors them into SharedPreferences. Memory maps
 * host to (name@domain key to cookie). Preferences hold, for each host, a comma-joined list of its
 * keys, and under each key the cookie serialized through SerializableOkHttpCookies and
 * hex-encoded. Key entries carry no host, so two hosts storing the same name and domain share one
 * preference entry. saveCookie updates both layers, while loadCookies reads and prunes only the
 * in-memory map.
 */
package com.baidu.huipai.gartelin.cookie;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.common.storage.prefs.PrefsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {

    private Map<String, ConcurrentHashMap<String, Cookie>> cookieMap;
    private SharedPreferences prefs;
    /**
     * Static, so creating a host's map is serialized across every store instance. Only the
     * check-then-put on cookieMap runs under it.
     */
    private static final Object LOCK = new Object();

    /**
     * Path is not part of the key, so cookies with the same name and domain but different paths
     * replace each other. For example, sid on / and sid on /a both become sid@d.
     */
    protected String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    public void saveCookie(HttpUrl url, Cookie cookie) {
        String key = cookieKey(cookie);
        // A cookie from an empty host is dropped without touching memory or preferences.
        if (TextUtils.isEmpty(url.host())) {
            return;
        }

        // A value of "deleted" or an expired cookie removes the cookie; an unchanged cookie is not
        // stored again.
        if (cookieMap.containsKey(url.host()) && cookie != null) {
            if (isRemoval(cookie)) {
                if (!cookieMap.get(url.host()).containsKey(key)) {
                    return;
                }
            } else {
                // Only name, value, domain and path are compared. A repeat that changes just the
                // expiry or the flags is skipped, and the older stored expiry stays in force.
                if (isSameCookie(cookie, cookieMap.get(url.host()).get(key))) {
                    return;
                }
            }

        }

        synchronized (LOCK) {
            if (!cookieMap.containsKey(url.host())) {
                cookieMap.put(url.host(), new ConcurrentHashMap<String, Cookie>());
            }
        }

        ConcurrentHashMap<String, Cookie> concurrentHashMap = cookieMap.get(url.host());
        if (concurrentHashMap == null) {
            return;
        }

        // For a host seen for the first time, a removal still creates an empty map and writes an
        // empty key list for that host.
        if (isRemoval(cookie)) {
            if (concurrentHashMap.containsKey(key)) {
                concurrentHashMap.remove(key);
            }
        } else {
            concurrentHashMap.put(key, cookie);
        }


        SharedPreferences.Editor prefsWriter = prefs.edit();
        Map<String, Cookie> map = cookieMap.get(url.host());
        if (map != null) {
            // The host's key list is rewritten in full from the in-memory keys after each change.
            prefsWriter.putString(url.host(), TextUtils.join(",", map.keySet()));
        }
        if (isRemoval(cookie)) {
            prefsWriter.remove(key);
        } else {
            prefsWriter.putString(key, encodeCookie(new SerializableOkHttpCookies(cookie)));
        }
        PrefsUtils.save(prefsWriter);
    }

    /**
     * Expiry is compared with the wall clock in milliseconds, the same unit as Cookie.expiresAt.
     */
    private boolean isRemoval(Cookie cookie) {
        return "deleted".equals(cookie.value()) || cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * Runtime exceptions from the comparisons are printed, and the cookies are treated as
     * different.
     */
    private boolean isSameCookie(Cookie cookie, Cookie cookie2) {
        if (cookie == null || cookie2 == null) {
            return false;
        }
        try {
            return cookie.name().equals(cookie2.name()) &&
                    cookie.value().equals(cookie2.value()) &&
                    cookie.domain().equals(cookie2.domain()) &&
                    cookie.path().equals(cookie2.path());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new list holding only this exact host's cookies, with no path filtering; expired
     * cookies are dropped from memory and not returned. An unknown host gives an empty list.
     */
    public List<Cookie> loadCookies(HttpUrl url) {
        ArrayList<Cookie> ret = new ArrayList<Cookie>();
        ConcurrentHashMap<String, Cookie> hostCookies = cookieMap.get(url.host());
        if (hostCookies != null) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Cookie> entry : hostCookies.entrySet()) {
                // Removing entries while iterating is allowed on a ConcurrentHashMap. Expired
                // cookies leave memory here, but their preference entries stay.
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
     * Returns null if writing the object stream throws.
     */
    protected String encodeCookie(SerializableOkHttpCookies cookie) {
        if (cookie == null)
            return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d("PersistentCookieStore", "IOException in encodeCookie", e);
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    /**
     * Each byte becomes two uppercase hex digits. For example, byte -1 masks to 255 and gives FF,
     * and byte 10 gives a, which is padded to 0A.
     */
    protected String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            int v = aByte & 0xFF;
            if (v < 16) sb.append('0');
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
