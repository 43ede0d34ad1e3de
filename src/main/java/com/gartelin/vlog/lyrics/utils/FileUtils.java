/*
 * String helpers for file names and sizes: they strip or extract the part after the last dot, and
 * format a byte count in the largest unit it reaches.
 */
package com.gartelin.vlog.lyrics.utils;

import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 去掉后缀名
     */
    public static String removeExt(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        // Only the last dot counts, so "song.lrc.bak" becomes "song.lrc"; with no dot the whole
        // name is returned.
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            index = fileName.length();
        }

        return fileName.substring(0, index);
    }

    /**
     * 获取文件后缀名
     */
    public static String getFileExt(File file) {
        return getFileExt(file.getName());
    }

    public static String getFileExt(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        } else {
            // The extension is lowercased, e.g. "A.LRC" gives "lrc", and a trailing dot yields "".
            return fileName.substring(index + 1).toLowerCase();
        }
    }


    //格式化单位
    public static String getFileSize(long size) {
        // "#.00" always prints two decimals and drops a zero integer part, so 1536 gives "1.50K"
        // and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");

        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            double newSize = (double) size / 1024;
            return df.format(newSize) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            double newSize = (double) size / (1024 * 1024);
            return df.format(newSize) + "M";
        } else {
            // Sizes of 1024^3 bytes or more all use "G"; there is no larger unit.
            double newSize = (double) size / (1024 * 1024 * 1024);
            return df.format(newSize) + "G";
        }
    }

}
