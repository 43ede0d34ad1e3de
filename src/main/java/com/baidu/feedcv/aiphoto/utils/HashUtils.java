/*
 * Small helpers: a file's MD5 as lowercase hex via toHex, the index of a list's maximum under a
 * comparator, and an indexed string join.
 */
package com.baidu.feedcv.aiphoto.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 工具类，包括 计算md5值，集合类的的拼接输出，求集合最大值的索引
 */

public final class HashUtils {

    public static <T> int indexOfMax(List<T> l, Comparator<T> c){
        // Strict > keeps the first of equal maxima; an empty list returns 0.
        int maxIdx=0;
        for(int i=0; i<l.size(); i++)
            if(c.compare(l.get(i), l.get(maxIdx))>0)
                maxIdx=i;
        return maxIdx;
    }

    public static String computeMd5(String filePath) {
        int len;
        byte[] buffer = new byte[1024];
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Reads in 1024-byte chunks; any exception, including a missing file, yields an empty
            // string instead of a hash.
            while ((len = is.read(buffer))> 0){
                messageDigest.update(buffer,0,len);
            }
            is.close();
            return toHex(messageDigest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String joinList(List list){
        if(list==null) return "";
        String result = "";
        int nu = 0;
        for(Object o:list)
            result = result + String.valueOf(nu++) + ": " + o + ", ";
        if(result.isEmpty()) return result;
        return result.substring(0, result.length()-2);
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f' };

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking avoids sign extension, so byte -1 (0xff) gives "ff"; output is two
            // characters per byte, 32 for an MD5.
            result.append(HEX_DIGITS[(buf[i] & 0xf0) >>> 4]);
            result.append(HEX_DIGITS[buf[i] & 0x0f]);
        }
        return result.toString();
    }

}
