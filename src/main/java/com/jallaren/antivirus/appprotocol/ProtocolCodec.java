/*
 * Turns request text into encrypted bytes and reply bytes back into text, with a fresh cipher set
 * up on every call from the two configured strings.
 */
package com.jallaren.antivirus.appprotocol;

import com.jallaren.antivirus.common.AppConfig;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the app protocol, for request and reply bodies alike: AES/CBC/PKCS5Padding over the
 * UTF-8 text. The key is the MD5 of AppConfig.PRIMARY_KEY and the IV the MD5 of
 * AppConfig.SECONDARY_KEY (16 bytes each), so a server that holds the same two strings reads and
 * writes the same bodies.
 */
public class ProtocolCodec {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * An exception here means the platform cannot provide the cipher setup, not that the text is
	 * bad, so it is rethrown unchecked as IllegalStateException.
	 */
	public static byte[] encrypt(String text) {
		try {
			return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("cannot encrypt", e);
		}
	}

	/**
	 * Data that is not a body made with these keys (another key, cut short) throws
	 * IllegalArgumentException.
	 */
	public static String decrypt(byte[] data) {
		try {
			// A wrong key usually shows up as bad padding, and a length that is not a multiple of
			// 16 bytes as a block-size error. Both are GeneralSecurityExceptions.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("not a protocol body", e);
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(md5(AppConfig.PRIMARY_KEY), "AES"),
				new IvParameterSpec(md5(AppConfig.SECONDARY_KEY)));
		return cipher;
	}

	private static byte[] md5(String s) throws GeneralSecurityException {
		// MD5 always yields 16 bytes, the size that both an AES-128 key and a CBC IV need.
		return MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
	}
}
