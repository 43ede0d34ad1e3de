package com.baidu.commonlib.net.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Wraps a gzipped reply stream so that reading it gives the plain bytes.
 */
public class GzipStreamDecoder {

    public static InputStream decode(InputStream inputStream) throws IOException {
        return new GZIPInputStream(inputStream);
    }
}
