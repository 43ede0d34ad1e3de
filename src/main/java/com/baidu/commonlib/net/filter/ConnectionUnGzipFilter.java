package com.baidu.commonlib.net.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ConnectionUnGzipFilter {

	public static Object doFilter(Object data) throws IOException {
		if (!(data instanceof InputStream)) {
			return data;
		}
		InputStream inputStream=(InputStream) data;
		GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
		return gzipInputStream;
	}
}
