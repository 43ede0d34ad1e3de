package com.baidu.ugc.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static boolean isSDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the files directly inside dir; sub folders and dir itself stay.
     */
    public static void deleteAllFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes everything inside dir, sub folders included; dir itself stays.
     */
    public static void deleteAllFilesRecursion(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFilesRecursion(file);
            }
            file.delete();
        }
    }
}
