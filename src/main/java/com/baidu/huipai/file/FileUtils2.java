/*
 * Two static file helpers that never throw: one gives a file's size in bytes, and one reads a
 * slice of a file into a new array. On error each prints the stack trace and returns a default (0
 * or null).
 */
package com.baidu.huipai.file;

import java.io.File;
import java.io.FileInputStream;

/**
 * 文件工具类
 */
public class FileUtils2 {

    /**
     * 取得文件大小，单位是字节
     *
     * @param filePath 需要取得的文件路径
     *
     * @return long 文件大小，单位是字节
     */
    public static long getFileLength(String filePath) {
        // Stays 0 when the path does not exist or any exception is raised, so a missing file and
        // an empty file both report 0.
        long fileLength = 0;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                fileLength = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileLength;
    }

    /**
     * 读取文件内容，转换为字节数组
     *
     * @param filePath 文件路径
     * @param offset 读取的起始位置
     * @param len 读取字节数
     *
     * @return byte[] 字节数组
     */
    public static byte[] readFileBytes(String filePath, int offset, int len) {
        byte[] bytes = null;
        FileInputStream inStream = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            inStream = new FileInputStream(file);
            // The array is sized from len, so a negative len throws here; the exception is caught
            // below and the method returns null.
            bytes = new byte[len];
            inStream.skip(offset);
            inStream.read(bytes);
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return bytes;
    }
}
