/*
 * Shows toasts through one shared Toast object, so a new message replaces the one on screen
 * instead of queuing behind it. The showToast variants update the shared toast and post its show()
 * to a main-thread Handler after 200 ms, so they can be called from any thread. showToastDuration
 * shows the toast at once on the calling thread.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Created lazily from the application context on first use and reused for every later message.
     */
    private static Toast toast;
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public ToastUtil() {
    }

    public static void showToast(Context context, int resID) {
        showToast(context, resID, false);
    }

    public static void showToast(Context context, int resID, boolean longToast) {
        // Only Resources.NotFoundException from an unknown resID is caught, and the toast is then
        // not shown.
        try {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), resID, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            } else {
                // Cancelling first hides any toast still on screen before its text and duration
                // change.
                toast.cancel();
                toast.setText(resID);
                toast.setDuration(longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }

            // The runnable reads the static field when it runs, so if another call changes the
            // text within the 200 ms, the later text is what appears.
            sHandler.postDelayed(new Runnable() {
                public void run() {
                    toast.show();
                }
            }, 200L);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void showToast(Context context, String text) {
        showToast(context, text, false);
    }

    public static void showToast(Context context, String text, boolean longToast) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast.setText(text);
            toast.setDuration(longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        sHandler.postDelayed(new Runnable() {
            public void run() {
                toast.show();
            }
        }, 200L);
    }

    /**
     * Takes a raw duration value and, unlike showToast, neither cancels the current toast nor
     * posts to the main thread, so show() runs on the calling thread.
     */
    public static void showToastDuration(Context context, int resID, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resID, duration);
        } else {
            toast.setText(resID);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
