/*
 * Converts strings to and from zlib-deflated bytes in a caller-given charset, and reads whole
 * input streams into memory for decompression. compress and decompress are inverses when both use
 * the same charset. The stream overload first drains the stream through toByteArray, which copies
 * it in 4096-byte chunks. Errors on the in-memory streams are rethrown as AssertionError, while
 * read failures from the caller's stream surface as IOException.
 */
package com.gartelin.vlog.lyrics.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class StringCompressUtils {

    /**
     * This method compresses a string by deflating it.
     *
     * @param data     The string to be compressed.
     * @param encoding The encoding type that the string must be converted to before
     *                 compression.
     * @return The compressed bytes.
     */
    public static byte[] compress(String data, Charset encoding) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream zipStream = new DeflaterOutputStream(baos);
            zipStream.write(data.getBytes(encoding));
            // close finishes the deflate stream and writes the remaining data and trailer into
            // baos; reading baos before this would give truncated output.
            zipStream.close();
        } catch (IOException exception) {
            throw new AssertionError(exception);
        }

        return baos.toByteArray();
    }

    public static String decompress(InputStream is, Charset encoding)
            throws IOException {
        return decompress(toByteArray(is), encoding);
    }

    public static String decompress(byte[] compressed, Charset encoding) {
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        InflaterInputStream zipStream = new InflaterInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int len = 0;
            // Malformed input makes read throw a ZipException, which the catch below turns into an
            // AssertionError.
            while ((len = zipStream.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
        } catch (IOException exception) {
            throw new AssertionError(exception);
        } finally {
            try {
                zipStream.close();
            } catch (IOException ignored) {
            }
        }

        // Bytes are decoded only after everything is inflated, so multi-byte characters split
        // across buffer boundaries stay intact.
        return new String(baos.toByteArray(), encoding);
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    private static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Counts beyond int range are reported as -1 instead of being truncated.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // Reads until end of stream (-1); the input stream is not closed here.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
