/*
 * Encrypts a file with AES in CBC mode, writing a random 16-byte IV before the cipher text, and
 * decrypts such a file by reading that IV back first. Both directions derive the same 32-byte key
 * from KEY with SHA-256. encrypt and decrypt only set up the cipher and open the files; transform
 * streams the data through the cipher in 8192-byte chunks.
 */
package com.jallaren.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File encryption for the contact backup: AES/CBC/PKCS5Padding. The encrypted file starts with the
 * 16-byte random IV, followed by the cipher text. The key is the SHA-256 of KEY.
 */
public class FileCipher {

	// Placeholder, like the prefs key in PrefsHelper; set the real backup key here.
	private static final String KEY = "YOUR_BACKUP_KEY";

	private static final int IV_LENGTH = 16;

	public static void encrypt(String src, String dst) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV per call makes equal inputs encrypt to different bytes.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));

		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				out.write(iv);
				// With PKCS5 padding the body is always 1 to 16 bytes longer than the input: 100
				// bytes give 112, so the file is 128 bytes with the IV.
				transform(cipher, in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void decrypt(String src, String dst) throws IOException, GeneralSecurityException {
		InputStream in = new FileInputStream(src);
		try {
			byte[] iv = new byte[IV_LENGTH];
			int read = 0;
			// read may return fewer bytes than asked, so the loop runs until all 16 IV bytes are
			// in; a file shorter than 16 bytes ends in the IOException.
			while (read < IV_LENGTH) {
				int n = in.read(iv, read, IV_LENGTH - read);
				if (n < 0) {
					throw new IOException("File too short: " + src);
				}
				read += n;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(iv));

			// dst is opened only after the IV is read, so a too-short file throws without creating
			// or truncating dst.
			OutputStream out = new FileOutputStream(dst);
			try {
				transform(cipher, in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static SecretKeySpec secretKey() throws IOException, GeneralSecurityException {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes("UTF-8"));
		return new SecretKeySpec(keyBytes, "AES");
	}

	// Runs the rest of in through the cipher; doFinal reports a wrong key or damaged file.
	private static void transform(Cipher cipher, InputStream in, OutputStream out)
			throws IOException, GeneralSecurityException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			byte[] part = cipher.update(buf, 0, n);
			if (part != null) {
				out.write(part);
			}
		}
		out.write(cipher.doFinal());
	}
}
