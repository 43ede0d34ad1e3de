/*
 * OkHttp cookie jar that stores response cookies in the shared PersistentCookieStore and adds
 * identity cookies held in static fields to each request. Most values come from static setters.
 * bduss is read once from private preferences on first use, and baiduid is captured from any
 * outgoing cookie named BAIDUID. The static fields are shared by every instance and have no
 * synchronization.
 */
package com.baidu.huipai.haokan.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.huipai.MainApplication;
import com.baidu.util.Base64Encoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookiesManager implements CookieJar {

    private static final String PRE_NAME = "COOKIE_VALUE";
    private static final String TAG_BDUSS = "COOKIE_BDUSS_CODE";
    /**
     * Static, so all jar instances and callers share one value; null or empty means the matching
     * cookie is not sent.
     */
    private static String bdzid = null;
    private static String baiduid = null;
    private static String bduss = null;
    private static String baiducuid = null;
    private static String baidAppCuid = null;
    /**
     * Set by the first getBduss call; setBduss leaves it unchanged.
     */
    private static boolean haveLoadPre = false;

    public static String getBaiduid() {
        return baiduid;
    }

    /**
     * Updates memory and preferences; saveBduss2Pre uses commit, so a first getBduss after this
     * reads back the value just stored.
     */
    public static void setBduss(String value) {
        bduss = value;
        saveBduss2Pre(value);
    }

    public static String getBduss() {
        if (!haveLoadPre) {
            bduss = getBdussFromPre();
            haveLoadPre = true;
        }
        return bduss;
    }

    public static String getBaiducuid() {
        return baiducuid;
    }

    public static void setBaiducuid(String baiducuid) {
        CookiesManager.baiducuid = baiducuid;
    }

    public static String getBaiduAppCuid() {
        return baidAppCuid;
    }

    public static void setBaiduAppCuid(String baiduApCuid) {
        CookiesManager.baidAppCuid = baiduApCuid;

    }

    public static void setBdZid(String bdZid) {
        CookiesManager.bdzid = bdZid;
    }

    public static String getBdZid() {
        return CookiesManager.bdzid;
    }


    private final PersistentCookieStore cookieStore;

    public CookiesManager() {
        // Uses the application context, so the store is tied to the process rather than to any
        // screen.
        cookieStore = PersistentCookieStore.getInstance(MainApplication.get());
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Null or empty lists are ignored; each cookie is filed under the request host, not under
        // its own domain.
        if (cookies != null && cookies.size() > 0) {
            for (Cookie item : cookies) {
                cookieStore.add(url, item);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // The store returns a new list, so the cookies appended below never enter the store; the
        // null checks below only cover a null list.
        List<Cookie> cookies = cookieStore.get(url);

        // BDUSS and BAIDUZID go to every host, BAIDUID to one host only, BAIDUCUID and BDBOXCUID
        // to another; all are built for the parent domain with path "/".
        if (!TextUtils.isEmpty(getBduss())) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            Cookie cookie = new Cookie.Builder().domain("vendor.example").path("/")
                    .name("BDUSS").value(getBduss()).build();
            cookies.add(cookie);
        }

        if (!TextUtils.isEmpty(bdzid)) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            Cookie cookie = new Cookie.Builder().domain("vendor.example").path("/")
                    .name("BAIDUZID").value(bdzid).build();
            cookies.add(cookie);
        }

        if ("hpd.vendor.example".equals(url.host())) {
            if (!TextUtils.isEmpty(baiduid)) {
                if (cookies == null) {
                    cookies = new ArrayList<>();
                }
                Cookie cookie = new Cookie.Builder().domain("vendor.example").path("/")
                        .name("BAIDUID").value(baiduid).build();
                cookies.add(cookie);
            }
        }

        if (!TextUtils.isEmpty(getBaiducuid()) && "sv.vendor.example".equals(url.host())) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            Cookie cookie = new Cookie.Builder().domain("vendor.example").path("/")
                    .name("BAIDUCUID").value(getBaiducuid()).build();
            cookies.add(cookie);
        }

        if (!TextUtils.isEmpty(getBaiduAppCuid()) && "sv.vendor.example".equals(url.host())) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            Cookie cookie = new Cookie.Builder().domain("vendor.example").path("/")
                    .name("BDBOXCUID").value(getBaiduAppCuid()).build();
            cookies.add(cookie);
        }

        // Runs after the injections, so a BAIDUID learned here is attached only to later requests;
        // the name match ignores case.
        for (Cookie cookie : cookies) {
            if (cookie != null) {
                if (!TextUtils.isEmpty(cookie.name())) {
                    if ("BAIDUID".equals(cookie.name().toUpperCase())) {
                        baiduid = cookie.value();
                    }
                }
            }
        }


        // An empty result comes back as the shared immutable empty list.
        return cookies != null && cookies.size() != 0 ? cookies : Collections.<Cookie>emptyList();
    }


    /**
     * Null or empty input stores "", which getBdussFromPre returns unchanged.
     */
    private static void saveBduss2Pre(String bduss) {
        SharedPreferences prefs = MainApplication.get().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String result = "";
        if (!TextUtils.isEmpty(bduss)) {
            byte[] resultByte = Base64Encoder.b64Encode(bduss.getBytes());
            result = new String(resultByte);
        }
        editor.putString(TAG_BDUSS, result);
        editor.commit();
    }

    private static String getBdussFromPre() {
        SharedPreferences prefs = MainApplication.get().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        String result = prefs.getString(TAG_BDUSS, "");
        if (!TextUtils.isEmpty(result)) {
            // If decoding yields null, the stored encoded text is returned as it is.
            byte[] resultByte = Base64Encoder.b64Decode(result.getBytes());
            if (resultByte != null) {
                result = new String(resultByte);
            }
        }
        return result;
    }
}
