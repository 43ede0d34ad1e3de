/*
 * Hashes a string's UTF-8 bytes with MD5 and returns them as 32 lower-case hex digits, or null for
 * null text.
 */
package com.baidu.ugc.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, as 32 lower-case hex digits.
 */
public class Md5 {

    public static String toMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 becomes "ff"; %02x
                // pads 10 to "0a", keeping two digits per byte.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Reached only when the platform has no MD5 provider.
            return null;
        }
    }
}
