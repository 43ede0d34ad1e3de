/*
 * Runs a Cipher over input in blocksize chunks, each with its own doFinal call, and joins the
 * outputs in one fixed buffer.
 */
package com.baidu.commonlib.util;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import org.apache.commons.lang.ArrayUtils;

public abstract class CipherUtil {

	/**
	 * All chunk outputs share this 8192-byte buffer; a larger total makes doFinal throw
	 * ShortBufferException.
	 */
	private static final int OUTPUT_SIZE = 8192;


	public static byte[] process(Cipher cipher, int blocksize,byte[] input) throws IllegalBlockSizeException, BadPaddingException, ShortBufferException {

		byte[] result = null;

		if (input.length<=blocksize) {
			result = cipher.doFinal(input);
		} else {

			byte[] buffer = new byte[OUTPUT_SIZE];
			int blockStart = 0, len = 0, outStart = 0;
			// The loop stops when at most blocksize bytes remain, so for 250 bytes and blocksize
			// 100 the chunks are 0-100 and 100-200, and the final call takes 200-250.
			while (blockStart + blocksize < input.length) {
				len += cipher.doFinal(input, blockStart, blocksize, buffer,
						outStart);
				blockStart += blocksize;
				outStart = len;
			}
			len += cipher.doFinal(input, blockStart, input.length - blockStart,
					buffer, outStart);
			result = ArrayUtils.subarray(buffer, 0, len);
		}

		return result;
	}

}
