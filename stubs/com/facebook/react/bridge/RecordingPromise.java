// Part of the React Native stand-in: a Promise that keeps its result where JavaScript would receive it.
package com.facebook.react.bridge;

import android.util.Log;

/** Records how it was settled; like a JS promise it settles only once. */
public class RecordingPromise implements Promise {
    private boolean settled;
    private boolean rejected;
    private Object value;
    private String code;
    private String message;
    private Throwable throwable;

    @Override
    public void resolve(Object value) {
        settle(false, value, null, null, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(true, null, code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        settle(true, null, code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    private synchronized void settle(boolean rejected, Object value, String code, String message, Throwable throwable) {
        if (settled) {
            Log.w("ReactNative", "Promise already settled; ignored " + (rejected ? "reject " + code : "resolve " + value));
            return;
        }
        this.settled = true;
        this.rejected = rejected;
        this.value = value;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        notifyAll();
    }

    /** Waits up to timeoutMillis for the promise to settle; returns whether it has. */
    public synchronized boolean await(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!settled && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return settled;
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }

    public synchronized Throwable getThrowable() {
        return throwable;
    }
}
