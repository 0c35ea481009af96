/*
 * Encrypts and decrypts settings text with AES, using a 256-bit key derived from the key string
 * through SHA-256. Both directions build a fresh Cipher through cipher, so calls share no state.
 */
package com.jallaren.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption for stored settings. AES in ECB mode with a key taken from the SHA-256 of the key
 * string, so the same input always gives the same Base64 text; that lets a default value be
 * encrypted and compared with, or returned in place of, a stored one. A null text stays null.
 */
public class CryptoUtil {

	public static String encrypted(String key, String plain) {
		if (plain == null) {
			return null;
		}
		try {
			// The text becomes UTF-8 bytes before encryption, and the result becomes Base64
			// without line breaks; decrypted undoes these steps in reverse order.
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure comes out as an unchecked RuntimeException that wraps the cause.
			throw new RuntimeException(e);
		}
	}

	public static String decrypted(String key, String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encoded, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			// Decryption failures, such as bad padding or damaged Base64, are wrapped the same way
			// as in encrypted.
			throw new RuntimeException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// SHA-256 always gives 32 bytes, so the key is AES-256 whatever the length of the key
		// string.
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}
}
