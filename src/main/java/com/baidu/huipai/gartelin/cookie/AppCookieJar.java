/*
 * Supplies OkHttp with cookies: each response's cookies go to a persistent store, and each request
 * gets that store's cookies for its host plus cookies built here from static identifiers. The
 * login token is read lazily from preferences, and the other identifiers come from static fields.
 * These fields are shared by every instance. Loading cookies also updates the remembered browser
 * id from any cookie named BAIDUID, so a value seen on one request can be sent on later ones.
 */
package com.baidu.huipai.gartelin.cookie;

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

public class AppCookieJar implements CookieJar {

    private PersistentCookieStore cookieStore;

    private static String browserId;
    private static String bduss;

    /**
     * Guards the lazy read of the token. It is set even when the stored token is empty, so
     * preferences are not read again after the first call and later changes there are not picked
     * up.
     */
    private static boolean bdussLoaded = false;
    private static String cuid;
    private static String bdBoxCuid;
    private static String zid;

    public static String getBduss() {
        if (!bdussLoaded) {
            bduss = readBdussFromPrefs();
            bdussLoaded = true;
        }
        return bduss;
    }

    public static String getCuid() {
        return cuid;
    }

    public static void setCuid(String cuid) {
        AppCookieJar.cuid = cuid;
    }

    public static String getBdBoxCuid() {
        return bdBoxCuid;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie is filed under the request URL's host, not under the cookie's own domain, so
        // the store indexes cookies by the host that set them.
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                cookieStore.saveCookie(url, cookie);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.loadCookies(url);
        // The token and zid cookies are added to every request that has a non-empty value. The
        // BAIDUID, BAIDUCUID and BDBOXCUID cookies are added only for the one host their checks
        // name.
        if (!TextUtils.isEmpty(getBduss())) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            cookies.add(new Cookie.Builder()
                    .domain("portal.example")
                    .path("/")
                    .name("BDUSS")
                    .value(getBduss())
                    .build());
        }
        if (!TextUtils.isEmpty(zid)) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            cookies.add(new Cookie.Builder()
                    .domain("portal.example")
                    .path("/")
                    .name("BAIDUZID")
                    .value(zid)
                    .build());
        }
        // browserId may come from an earlier request's cookies through the loop below, so a
        // BAIDUID seen on one host is replayed to this host.
        if ("api.portal.example".equals(url.host()) && !TextUtils.isEmpty(browserId)) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            cookies.add(new Cookie.Builder()
                    .domain("portal.example")
                    .path("/")
                    .name("BAIDUID")
                    .value(browserId)
                    .build());
        }
        if (!TextUtils.isEmpty(getCuid()) && "media.portal.example".equals(url.host())) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            cookies.add(new Cookie.Builder()
                    .domain("portal.example")
                    .path("/")
                    .name("BAIDUCUID")
                    .value(getCuid())
                    .build());
        }
        if (!TextUtils.isEmpty(getBdBoxCuid()) && "media.portal.example".equals(url.host())) {
            if (cookies == null) {
                cookies = new ArrayList<>();
            }
            cookies.add(new Cookie.Builder()
                    .domain("portal.example")
                    .path("/")
                    .name("BDBOXCUID")
                    .value(getBdBoxCuid())
                    .build());
        }

        // Remember the last seen BAIDUID cookie value.
        for (Cookie cookie : cookies) {
            // The name match ignores case, and the last matching cookie in the list wins. That can
            // be the BAIDUID added just above from browserId itself.
            if (cookie != null && !TextUtils.isEmpty(cookie.name())) {
                if ("BAIDUID".equals(cookie.name().toUpperCase())) {
                    browserId = cookie.value();
                }
            }

        }

        // Returns an empty list rather than null when no cookie applies.
        return cookies != null && cookies.size() != 0 ? cookies : Collections.<Cookie>emptyList();
    }

    /**
     * The token is stored Base64-encoded. A missing entry gives an empty string, and if decoding
     * yields null the raw stored string is returned unchanged.
     */
    private static String readBdussFromPrefs() {
        SharedPreferences cookiePrefs = MainApplication.getInstance()
                .getSharedPreferences("COOKIE_VALUE", 0);
        String b64BdussCode = cookiePrefs.getString("COOKIE_BDUSS_CODE", "");
        String origBDUSS = b64BdussCode;
        if (!TextUtils.isEmpty(b64BdussCode)) {
            byte[] bvalue = Base64Encoder.decode(b64BdussCode.getBytes());
            if (bvalue != null) {
                origBDUSS = new String(bvalue);
            }
        }
        return origBDUSS;
    }
}
