/*
 * Splits input into blockSize slices, runs doFinal on each and joins the outputs in one 8192-byte
 * buffer; RsaCipher uses 117-byte slices to encrypt and 128-byte slices to decrypt.
 */
package com.baidu.commonlib.util;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * 分块加解密工具类
 */
public abstract class BlockCipher {

    /**
     * 按块执行 doFinal，结果写入 8192 字节缓冲区
     */
    public static byte[] doFinalInBlocks(Cipher cipher, int blockSize, byte input[]) throws BadPaddingException,
            IllegalBlockSizeException, ShortBufferException {
        if (input.length <= blockSize) {
            return cipher.doFinal(input);
        }
        byte buf[] = new byte[8192];
        int start = 0;
        int offset = 0;
        // Stops while a slice still remains, so the last doFinal gets 1 to blockSize bytes; for
        // example, 300 bytes with blockSize 117 give slices of 117, 117 and 66.
        while (start + blockSize < input.length) {
            offset += cipher.doFinal(input, start, blockSize, buf, offset);
            start += blockSize;
        }
        return org.apache.commons.lang.ArrayUtils.subarray(
                buf,
                0,
                offset + cipher.doFinal(input, start, input.length - start, buf, offset)
        );
    }
}
