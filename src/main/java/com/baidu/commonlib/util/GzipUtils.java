/*
 * Gzip-compresses and decompresses whole byte arrays in memory; compressString encodes the text as
 * UTF-8 before compressing, and compress reports failure by returning null rather than throwing.
 */
package com.baidu.commonlib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩解压缩工具
 */
public abstract class GzipUtils {

    public static final byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream gzipStream =
                new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Reads in 10240-byte chunks until read returns -1 and appends each chunk, so the
            // output size is bounded only by memory.
            byte[] buf = new byte[10240];
            while (true) {
                int n = gzipStream.read(buf);
                if (n == -1) {
                    break;
                }
                outputStream.write(buf, 0, n);
            }
            return outputStream.toByteArray();
        } finally {
            gzipStream.close();
            outputStream.close();
        }
    }

    public static final byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream outputStream = null;
        GZIPOutputStream gzipStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            gzipStream = new GZIPOutputStream(outputStream);
            gzipStream.write(data);
            // finish writes the gzip trailer into outputStream; without it toByteArray would
            // return incomplete data.
            gzipStream.finish();
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (gzipStream != null) {
                gzipStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public static final byte[] compressString(String s) throws IOException {
        return compress(s.getBytes("UTF-8"));
    }
}
