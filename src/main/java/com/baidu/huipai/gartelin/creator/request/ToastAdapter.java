/*
 * Shows SDK toast messages through the application context, passing the duration code straight to
 * Toast.makeText.
 */
package com.baidu.huipai.gartelin.creator.request;

import android.widget.Toast;

import com.baidu.huipai.MainApplication;
import com.baidu.ugc.api.toast.IToast;

public class ToastAdapter implements IToast {
    @Override
    public void showToastMessage(String s, int i) {
        Toast.makeText(MainApplication.getInstance(), s, i).show();
    }
}
