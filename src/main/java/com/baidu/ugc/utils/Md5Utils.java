/*
 * Hashes a file with MD5 by streaming it through MessageDigest in 8 KiB chunks, so large files are
 * never held in memory whole, and formats the digest as Md5 does.
 */
package com.baidu.ugc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files as 32 lower-case hex digits.
 */
public class Md5Utils {

    /**
     * null when the file can't be read.
     */
    public static String getFileMD5(String filePath) {
        // A null path gives null without touching the disk.
        return filePath == null ? null : getFileMD5s(new File(filePath));
    }

    public static String getFileMD5s(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only the first len bytes are hashed, since the last read usually fills just part
                // of the buffer.
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file ends here as null.
            return null;
        } finally {
            // Runs on every path; if opening failed, in is still null and IoUtils.close ignores
            // it.
            IoUtils.close(in);
        }
    }
}
