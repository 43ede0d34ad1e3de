/*
 * Wraps a stream in a GZIPInputStream, which reads the gzip header at once and throws IOException
 * if it is missing.
 */
package com.baidu.commonlib.net.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipStreamDecoder {

	public static InputStream decode(InputStream inputStream) throws IOException {
		GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
		return gzipInputStream;
	}
}
