/*
 * Computes MD5 digests as lowercase hex strings, either of a string's bytes or of a file's
 * contents read in 1 KB chunks. Both paths render the 16-byte digest as 32 hex characters, high
 * nibble first for each byte.
 */
package com.baidu.commonlib.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String getMD5(String text) {
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        // Null text returns null instead of throwing.
        if (msgDigest == null || text == null) {
            return null;
        }
        // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        msgDigest.update(text.getBytes());

        return getHashString(msgDigest);
    }

    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();

        for (byte b : digest.digest()) {
            // Masking each nibble with 0xf keeps it in 0..15, so a negative byte such as 0xA5
            // (-91) yields "a" then "5" rather than a sign-extended value.
            builder.append(
                    Integer.toHexString((b >> 4) & 0xf)
            ).append(
                    Integer.toHexString(b & 0xf)
            );
        }

        return builder.toString();
    }

    public static String md5sum(String filename) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try {
            fis = new FileInputStream(filename);
            md5 = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                // Only the numRead bytes actually filled are hashed, so a short final chunk adds
                // no stale buffer bytes.
                md5.update(buffer, 0, numRead);
            }
            return toHexString(md5.digest());
        } catch (Exception e) {
            // Any failure, such as a missing file, gives an empty string, whereas getMD5 signals
            // failure with null.
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String toHexString(byte bytes[]) {
        StringBuilder r = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 and then shifting unsigned gives the high nibble as an index 0..15
            // into HEX_DIGITS.
            r.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            r.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return r.toString();
    }

}
