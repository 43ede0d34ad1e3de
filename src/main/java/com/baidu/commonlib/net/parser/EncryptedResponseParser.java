/*
 * Decodes a binary reply by checking an 8-byte header and then reading a body of under 4096 bytes.
 * The body is decrypted with the configured public key, gunzipped, and mapped to a bean chosen by
 * tag. Failures come back as negative Integer values rather than exceptions, so callers must check
 * the result's type. readUpTo loops because a single read may return fewer bytes than asked.
 */
package com.baidu.commonlib.net.parser;

import com.baidu.commonlib.DataManager;

import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.bean.VerifySmsResponse;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.GzipUtils;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.RsaCipher;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.ArrayUtils;

public class EncryptedResponseParser {

	/**
	 * The login services' public key; meta-data "RSA_PUBLIC_KEY" replaces it.
	 */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAsD6ofIw1q6vVPwnmOL7UtrNDFoYNFFoFCIHXsXWMWuh8Pj6iWIAEmseoi34wgkeRx8z/zmp6GjF8vpR59PcUZnryuN0TWY2KiequBpiQuA5ak1tLzr4YY+8rzUSFIZtSWf3HnO4ZT1wDe3QGCc6MZ+TlQvkgvupjLdT0snLBAQIDAQAB";

	/** Reads until buffer is full or the stream ends; returns the number of bytes read. */
	private static int readUpTo(InputStream inputStream, byte[] buffer) throws IOException {
		int totalSize = 0;
		while (totalSize < buffer.length) {
			int deltaSize = inputStream.read(buffer, totalSize,
					buffer.length - totalSize);
			// A negative read means end of stream, and the count so far is returned even if the
			// buffer is not full.
			if (deltaSize < 0) {
				break;
			}
			totalSize += deltaSize;
		}
		return totalSize;
	}

	public static Object convert(int tag, InputStream inputStream) throws Exception {

		// 8-byte header: [1] is the status code, [3] the encoding type
		byte[] headerBuffer = new byte[8];
		int totalSize = readUpTo(inputStream, headerBuffer);
		// Example: a stream holding only 5 bytes makes readUpTo return 5, so the result is -3.
		if (totalSize != 8) {
			return -3;
		}
		// A nonzero byte 1 maps 10 to -4, 35 to -7 and any other value to -5. Byte 3 is only
		// checked when byte 1 is 0.
		if (headerBuffer[1] != 0) {
			if (headerBuffer[1] == 10) {
				return -4;
			} else if (headerBuffer[1] == 35) {
				return -7;
			} else {
				return -5;
			}
		} else {
			if (headerBuffer[3] != 1) {
				return -3;
			}
		}
		byte[] bodyBuffer = new byte[4096];
		totalSize = readUpTo(inputStream, bodyBuffer);
		// A full buffer cannot be told apart from a longer body, so a body of 4096 bytes or more
		// gives -3.
		if (totalSize == 4096) {
			return -3;
		}
		byte[] body = ArrayUtils.subarray(bodyBuffer, 0, totalSize);
		// Meta-data RSA_PUBLIC_KEY overrides the built-in key, and decryption has to come before
		// decompression.
		body = RsaCipher.decrypt(body, RsaCipher.loadPublicKey(ConfigUtil.getConfig(
				DataManager.getInstance().getContext(), "RSA_PUBLIC_KEY", PUBLIC_KEY)));
		byte[] resultByte = GzipUtils.decompress(body);
		Object result = null;
		switch (tag) {
		case 1: {

			DoLoginResponse res = (DoLoginResponse) JsonMapper.fromJson(
					new String(resultByte, "UTF-8"), DoLoginResponse.class);
			result = res;
			break;
		}
		case 67: {

			SendSmsResponse res = (SendSmsResponse) JsonMapper.fromJson(
					new String(resultByte, "UTF-8"), SendSmsResponse.class);
			result = res;

			break;
		}
		case 68: {

			VerifySmsResponse res = (VerifySmsResponse) JsonMapper.fromJson(
					new String(resultByte, "UTF-8"), VerifySmsResponse.class);
			result = res;
			break;
		}
		// Tags other than 1, 67 and 68 still read and decrypt the body, but they return null.
		default:
			break;
		}
		return result;

	}

}
