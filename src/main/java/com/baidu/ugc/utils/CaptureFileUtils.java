package com.baidu.ugc.utils;

import com.baidu.ugc.UgcSdk;

import java.io.File;

/**
 * The capture SDK's private cache folders, under the app's files dir. Each getter creates its
 * folder.
 */
public class CaptureFileUtils {

    private static final String DIR_BAIDU_UGC = "baiduugc";
    private static final String DIR_BAIDU_AR = "baiduar";

    public static File getBaiduUgcCacheDir() {
        File dir = new File(UgcSdk.getInstance().getContext().getFilesDir(), DIR_BAIDU_UGC);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * AR resources (stickers, beauty, filters) live here.
     */
    public static String getBaiduArCacheDir() {
        File dir = new File(getBaiduUgcCacheDir(), DIR_BAIDU_AR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
