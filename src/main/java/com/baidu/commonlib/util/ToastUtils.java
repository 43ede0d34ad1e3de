/*
 * Shows toasts through one shared Toast object: the first call creates it from the application
 * context, and later calls cancel it and reuse it with new text and duration. Each show is posted
 * to the main looper 200 ms later, so the shows posted by quick successive calls all display the
 * latest text.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {
    private static Toast toast;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int msgId) {
        showToast(context, msgId, false);
    }

    public static void showToast(Context context, int msgId, boolean longTime) {
        try {
            if (toast == null) {
                // An unknown resource id throws Resources.NotFoundException, which is printed and
                // swallowed; the String overload has no such handler.
                toast = Toast.makeText(context.getApplicationContext(), msgId, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            } else {
                // Cancelling first hides any message still on screen before the text is swapped.
                toast.cancel();
                toast.setText(msgId);
                toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 200);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    public static void showToast(Context context, String msg, boolean longTime) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast.setText(msg);
            toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 200);
    }

}
