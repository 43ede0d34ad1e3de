/*
 * Computes MD5 digests, either by streaming a file through a 1024-byte buffer or from a whole byte
 * array. The 16-byte digest is turned into a 32-character lowercase hex string, and either method
 * returns null when no digest can be produced.
 */
package com.baidu.huipai.file;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils2 {

    /**
     * 获取文件MD5值
     *
     * @param file 文件
     *
     * @return MD5值，字符串
     */
    public static String md5OfFile(File file) {
        // Directories and paths that do not exist return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read returns -1 only at end of file, and only the len bytes actually filled go into
            // the digest, so a short last chunk adds no stale buffer bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        StringBuffer hexString = new StringBuffer();
        byte[] md5bytes = digest.digest();
        for (int i = 0; i < md5bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps -1 to 255 ("ff"); values under 16 get a
            // leading zero, so 10 becomes "0a", keeping two characters per byte.
            int tmp = md5bytes[i];
            if (tmp < 0) {
                tmp += 256;
            }
            if (tmp < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(tmp));
        }

        return hexString.toString();
    }

    /**
     * 获取字节数组的MD5值
     *
     * @param bytes 字节数组
     *
     * @return MD5值，字符串
     */
    public static String md5OfBytes(byte[] bytes) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // A null array throws here, is caught, and the method returns null.
            md.update(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        StringBuffer hexString = new StringBuffer();
        byte[] md5bytes = md.digest();
        for (int i = 0; i < md5bytes.length; i++) {
            int tmp = md5bytes[i];
            if (tmp < 0) {
                tmp += 256;
            }
            if (tmp < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(tmp));
        }
        return hexString.toString();
    }
}
