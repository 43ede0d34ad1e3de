/*
 * Turns reply data into text in a fixed charset. Mode 0 reads an InputStream to its end and mode 1
 * converts a byte array. Data of any other type passes through unchanged.
 */
package com.baidu.commonlib.net.parser;

import com.baidu.commonlib.util.LogUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamDecoder {

	private final static String TAG = StreamDecoder.class
			.getSimpleName();
	public final static int ORI_STREAM = 0;
	public final static int ORI_ARRAY = 1;
	private int ori;
	private String charset;

	public StreamDecoder(String charset, int ori) {
		// The mode is ori % 2, so 3 becomes ORI_ARRAY, but a negative ori such as -1 stays -1, and
		// then every convert returns data as it is.
		this.ori = ori % 2;
		this.charset = charset;
	}

	public Object convert(Object data) throws Exception {
		switch (ori) {
		case ORI_STREAM:
			if (!(data instanceof InputStream)) {
				return data;
			}
			InputStream inputStream = (InputStream) data;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (true) {
				int size = inputStream.read(buffer);
				if (size < 0) {
					break;
				}
				baos.write(buffer, 0, size);
				baos.flush();
			}
			// The charset name is only checked here, and an unknown one throws
			// UnsupportedEncodingException.
			String temp = new String(baos.toByteArray(), charset);
			LogUtil.d(TAG, "receivedString:" + format(temp));

			return temp;
		case ORI_ARRAY:
			if (!(data instanceof byte[])) {
				return data;
			}
			byte[] bytes = (byte[]) data;
			return new String(bytes, charset);
		default:
			return data;
		}
	}

	/**
	 * Pretty-prints JSON for the debug log only; text that is not JSON is logged as it was
	 * received.
	 */
	private String format(Object data) {
		try {
			return new GsonBuilder().setPrettyPrinting().create()
					.toJson(new JsonParser().parse(data.toString()));
		} catch (RuntimeException e) {
			return data.toString();
		}
	}

}
