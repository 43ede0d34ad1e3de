/*
 * Encrypts and decrypts strings with AES, using a key derived by PBKDF2WithHmacSHA1 from a
 * caller's passphrase and a salt kept in SharedPreferences. encrypt returns the ciphertext as
 * uppercase hex; decrypt turns hex back into bytes, decrypts them and builds a String with the
 * platform default charset. The salt is made on first use and then reused, so a value decrypts
 * only where the same stored salt is present. DataManager must already hold a context, because
 * salt lookup uses it.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	private static final String TAG = AESUtil.class.getSimpleName();

	private static final int SDK_VERSION_28 = 28;

	private static final int JELLY_BEAN_4_2 = 17;

	/**
	 * Derived key length in bits, giving 32 key bytes for AES.
	 */
	private static final int KEY_LENGTH = 256;

	private static final String SALT_KEY = "aes_salt";

	/**
	 * Number of random bytes drawn before they are turned into the stored salt string.
	 */
	private static final int SALT_LENGTH = 32;

	public static String encrypt(String secretKey, String clear)
			throws Exception {
		byte[] rawKey = getGenerateSecret(secretKey);
		byte[] result = encrypt(rawKey, clear.getBytes());
		return toHex(result);
	}

	// 加密

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		// If key derivation failed, raw is null and SecretKeySpec rejects it with an
		// IllegalArgumentException.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	// 解密

	public static String decrypt(String secretKey, String encrypted)
			throws Exception {

		byte[] rawKey = getGenerateSecret(secretKey);

		byte[] enc = toByte(encrypted);

		byte[] result = decrypt(rawKey, enc);

		return new String(result);
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	private static byte[] getRawKey(byte[] seed) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");

		SecureRandom sr;
		if (Build.VERSION.SDK_INT >= JELLY_BEAN_4_2) {
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}

		sr.setSeed(seed);

		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();

		byte[] raw = skey.getEncoded();

		return raw;

	}

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Reads the stored salt, or creates and saves one, then runs 1000 PBKDF2 iterations over the
	 * passphrase; a derivation error is only logged, and null is returned.
	 */
	private static byte[] getGenerateSecret(String secret) {
		String saltString = getSalt(DataManager.getInstance().getContext(),
				SALT_KEY);

		byte[] saltBytes;
		// An empty value is what getSalt returns when nothing was saved yet, which marks first
		// use.
		if (TextUtils.isEmpty(saltString)) {
			SecureRandom random = new SecureRandom();
			saltBytes = new byte[SALT_LENGTH];
			random.nextBytes(saltBytes);
			String newSalt = new String(saltBytes);
			saveSalt(DataManager.getInstance().getContext(), SALT_KEY,
					newSalt);
			// use the same bytes that later calls read back from the stored string
			saltBytes = newSalt.getBytes();
		} else {
			saltBytes = saltString.getBytes();
		}

		PBEKeySpec pbeKeySpec = new PBEKeySpec(secret.toCharArray(), saltBytes,
				1000, KEY_LENGTH);
		byte[] keyBytes = null;
		try {
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA1");
			SecretKey secretKey = factory.generateSecret(pbeKeySpec);
			keyBytes = secretKey.getEncoded();
		} catch (Exception e) {
			LogUtil.d(TAG, "get value error=" + e);
		}
		return keyBytes;
	}

	public static String toHex(String txt) {

		return toHex(txt.getBytes());

	}

	public static String fromHex(String hex) {

		return new String(toByte(hex));

	}

	public static byte[] toByte(String hexString) {

		// Two hex digits make one byte; an odd trailing digit is dropped, so "0A1" yields one
		// byte, 0x0A.
		int len = hexString.length() / 2;

		byte[] result = new byte[len];

		for (int i = 0; i < len; i++)

			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),

			16).byteValue();

		return result;

	}

	public static String toHex(byte[] buf) {

		// A null input gives an empty string rather than an exception.
		if (buf == null)

			return "";

		StringBuffer result = new StringBuffer(2 * buf.length);

		for (int i = 0; i < buf.length; i++) {

			appendHex(result, buf[i]);

		}

		return result.toString();

	}

	private static void appendHex(StringBuffer sb, byte b) {

		// The mask after the shift undoes sign extension: for b = -1, b >> 4 is still -1, and &
		// 0x0f gives 15, so the output is "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));

	}

	private static String getSalt(final Context context, String salt) {
		// The preference file name and the key inside it are the same string; a missing key reads
		// back as "".
		SharedPreferences sharedPreferences = context.getSharedPreferences(salt,
				Context.MODE_PRIVATE);
		String saltString = sharedPreferences.getString(salt, "");
		return saltString;
	}

	private static void saveSalt(final Context context, String key, String salt) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, salt);
		// commit writes synchronously, so the salt is stored before the key derived from it is
		// used.
		editor.commit();
	}

}
