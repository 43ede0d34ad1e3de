/*
 * Encrypts and decrypts byte arrays with RSA and PKCS#1 v1.5 padding, passing long data through
 * BlockCipher, and builds an RSA public key from Base64 X.509 text.
 */
package com.baidu.commonlib.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Rsa加解密工具类
 */
public class RsaCipher {

    /**
     * RSA解密
     */
    public static byte[] decrypt(byte[] encrypted, Key key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // 128 bytes is one ciphertext block for a 1024-bit key, so the encrypted data must be a
        // whole number of such blocks; with another key size these slice lengths no longer match.
        return BlockCipher.doFinalInBlocks(cipher, 128, encrypted);
    }

    /**
     * RSA加密
     */
    public static byte[] encrypt(byte[] origin, Key key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding needs, the most plaintext one
        // 1024-bit block carries; for example, 200 bytes become two blocks, or 256 bytes of
        // ciphertext.
        return BlockCipher.doFinalInBlocks(cipher, 117, origin);
    }

    /**
     * 从Base64编码的字符串加载X509格式的RSA公钥
     */
    public static Key loadPublicKey(String publickey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        byte[] bytes = Base64Utils.decode(publickey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

}
