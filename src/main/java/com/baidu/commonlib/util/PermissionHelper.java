/*
 * Turns a permission request result into a granted or denied callback on one lazily created shared
 * instance. The activity forwards its results to onRequestPermissionsResult after setCallback has
 * supplied a PermissionCallback, and only results for request code 100 are handled. When any
 * permission is denied and enabled is true, a dialog offers either the app settings screen or a
 * cancel that reports denial; with enabled false, denial is reported at once.
 */
package com.baidu.commonlib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

/**
 * 权限授权结果回调工具类
 */

public class PermissionHelper {

    public static boolean enabled = true;

    private static PermissionHelper instance;

    private AlertDialog dialog;
    private PermissionCallback callback;
    private final int requestCode = 100;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the literal 100 is matched, so requests must be made with that code; an empty
        // grantResults array counts as granted.
        if (100 == requestCode) {
            boolean isDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isDenied = true;
                }
            }
            if (isDenied) {
                if (enabled) {
                    showDeniedDialog(activity);
                } else {
                    // callback is used without a null check, so setCallback must have been called
                    // before results arrive.
                    callback.onDenied();
                }
            } else {
                callback.onGranted();
            }
        }
    }

    private void showDeniedDialog(final Activity activity) {
        final String packageName = activity.getPackageName();
        // The dialog is built only when none is held, so its buttons act on the activity and
        // package name given when it was built.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            //用户点击“设置”
                            Uri packageURI = Uri.parse("package:" + packageName);
                            // Opens this app's system details page, where the user can grant the
                            // permission; neither callback method is called on this path.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            //用户点击“取消”，禁用权限
                            callback.onDenied();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Runs on any cancel, including dismissDialog's cancel call or a back
                            // press, and clears the field so the next denial builds a fresh
                            // dialog.
                            if (PermissionHelper.this.dialog == dialog) {
                                PermissionHelper.this.dialog = null;
                            }
                        }
                    }).create();
        }
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

}
