/*
 * Turns a URL into a cache key by dropping its query string and hashing the rest with MD5 into
 * lowercase hex. If hashing throws, it falls back to a decimal hashCode.
 */
package common.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;


public class DownloadVideoCacheUtils {
    public static String generateUrl(String url) {

        String ufsUrl = null;
        try {
            ufsUrl = url.split("[?]")[0];
            url = computeMD5(ufsUrl);
        } catch (Exception e) {
            // The fallback hashes the stripped URL when there is one; otherwise it hashes the
            // original input.
            if (!TextUtils.isEmpty(ufsUrl)) {
                url = ufsUrl;
            }
            url = String.valueOf(url.hashCode());
        }
        return url != null ? url : "";
    }

    private static String computeMD5(final String value) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] md5 = messageDigest.digest(value.getBytes());
            return bytesToHexString(md5);
        } catch (final NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }

    }

    private static String bytesToHexString(final byte[] bytes) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final byte b : bytes) {
            // %02x writes each byte as two lowercase hex digits, so a 16-byte digest becomes 32
            // characters.
            stringBuilder.append(String.format("%02x", b));
        }
        return stringBuilder.toString();
    }
}
