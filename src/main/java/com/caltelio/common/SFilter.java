/*
 * Wraps two calls into the native library "caltelio" behind a lazily created singleton, so callers
 * get an empty string instead of an error when the library failed to load or a native call throws.
 * The constructor runs once from get() and records the load outcome in a static flag. Both filter
 * methods check that flag before delegating to FilterFunc.
 */
package com.caltelio.common;

import android.content.Context;

import com.caltelio.common.utils.LogUtil;

public class SFilter {
    private static final String TAG = "SFilter";

    private static SFilter instance;
    private static boolean isLibReady;

    /**
     * Double-checked locking: the unlocked null test skips synchronization after the first call,
     * and the second test inside the lock keeps two racing threads from both constructing.
     */
    public static SFilter get() {
        if (instance == null) {
            synchronized (SFilter.class) {
                if (instance == null) {
                    instance = new SFilter();
                }
            }
        }
        return instance;
    }

    private SFilter() {
        try {
            // The flag is cleared first and set only after loadLibrary returns, so any failure
            // leaves it false.
            isLibReady = false;
            System.loadLibrary("caltelio");
            isLibReady = true;
        } catch (UnsatisfiedLinkError e) {
            isLibReady = false;
        } catch (SecurityException e) {
            isLibReady = false;
        } catch (Throwable t) {
            isLibReady = false;
        }
    }

	public String sFilter(Context context, String value) {
        // The empty string is returned both when the library is missing and when the native call
        // throws, so callers cannot tell these apart from a real empty result.
        String result = "";
        if (isLibReady) {
            try {
                result =  FilterFunc.sFilter(context, value);
            } catch (UnsatisfiedLinkError e) {
                LogUtil.d(TAG, e.toString());
            } catch (SecurityException e) {
                LogUtil.d(TAG, e.toString());
            } catch (Throwable t) {
                LogUtil.d(TAG, t.toString());
            }
        }
        return result;
    }

	public String hFilter(Context context, String userid, String callid, String param, String card) {
        String result = "";
        if (isLibReady) {
            try {
                result = FilterFunc.hFilter(context, userid, callid, param, card);
            } catch (UnsatisfiedLinkError e) {
                LogUtil.d(TAG, e.toString());
            } catch (SecurityException e) {
                LogUtil.d(TAG, e.toString());
            } catch (Throwable t) {
                LogUtil.d(TAG, t.toString());
            }
        }
        return result;
    }
}
