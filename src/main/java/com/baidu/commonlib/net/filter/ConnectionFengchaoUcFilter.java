package com.baidu.commonlib.net.filter;

import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.bean.VerifySmsResponse;
import com.baidu.commonlib.util.GZipUtil;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.RSAUtil;

import java.io.InputStream;

import org.apache.commons.lang.ArrayUtils;

public class ConnectionFengchaoUcFilter {

	public static Object doFilter(int tag, Object data) throws Exception {

		if (!(data instanceof InputStream)) {
			return data;
		}
		InputStream inputStream = (InputStream) data;
		// 8-byte header: [1] is the status code, [3] the encoding type
		byte[] headerBuffer = new byte[8];
		int totalSize = inputStream.read(headerBuffer);
		if (totalSize != 8) {
			return -3;
		}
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
		totalSize = 0;
		while (totalSize < 4096) {
			int deltaSize = inputStream.read(bodyBuffer, totalSize,
					4096 - totalSize);
			if (deltaSize < 0) {
				break;
			}
			totalSize += deltaSize;
		}
		if (totalSize == 4096) {
			return -3;
		}
		byte[] body = ArrayUtils.subarray(bodyBuffer, 0, totalSize);
		body = RSAUtil.decryptByPublicKey(body, RSAUtil.getPublicKey(
				"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAsD6ofIw1q6vVPwnmOL7UtrNDFoYNFFoFCIHXsXWMWuh8Pj6iWIAEmseoi34wgkeRx8z/zmp6GjF8vpR59PcUZnryuN0TWY2KiequBpiQuA5ak1tLzr4YY+8rzUSFIZtSWf3HnO4ZT1wDe3QGCc6MZ+TlQvkgvupjLdT0snLBAQIDAQAB"));
		byte[] resultByte = GZipUtil.unGzip(body);
		Object result = null;
		switch (tag) {
		case 1: {

			DoLoginResponse res = (DoLoginResponse) JacksonUtil.str2Obj(
					new String(resultByte, "UTF-8"), DoLoginResponse.class);
			result = res;
			break;
		}
		case 68: {

			SendSmsResponse res = (SendSmsResponse) JacksonUtil.str2Obj(
					new String(resultByte, "UTF-8"), SendSmsResponse.class);
			result = res;

			break;
		}
		case 67: {

			VerifySmsResponse res = (VerifySmsResponse) JacksonUtil.str2Obj(
					new String(resultByte, "UTF-8"), VerifySmsResponse.class);
			result = res;
			break;
		}
		default:
			break;
		}
		return result;

	}

}
