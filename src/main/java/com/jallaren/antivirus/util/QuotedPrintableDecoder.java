/*
 * Decodes quoted-printable bytes: "=" followed by two hex digits becomes the byte they spell, and
 * every other byte is copied unchanged. Null input returns null.
 */
package com.jallaren.antivirus.util;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;

public class QuotedPrintableDecoder {
	private static final BitSet safeChars;
	private static byte EQUALS = 61;
	private static byte TAB = 9;
	private static byte SPACE = 32;
	static {
		// Marks printable ASCII except "=", plus tab and space.
		safeChars = new BitSet(256);

		for (int i = 33; i <= 60; i++) {
			safeChars.set(i);
		}
		for (int i = 62; i <= 126; i++) {
			safeChars.set(i);
		}

		// The tab is safe too
		safeChars.set(TAB);
		safeChars.set(SPACE);
	}

	public static final byte[] decode(byte[] bytes) {
		try {
			if (bytes == null) {
				return null;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			for (int i = 0; i < bytes.length; i++) {
				byte b = bytes[i];
				if (b == EQUALS) {
					try {
						// Each ++i consumes one digit after the "=", so the loop resumes after the
						// pair. Character.digit accepts either case; for "=3D", u is 3 and l is
						// 13.
						int u = Character.digit((char) bytes[++i], 16);
						int l = Character.digit((char) bytes[++i], 16);
						if (u == -1 || l == -1) {
							throw new Exception("Invalid quoted-printable encoding");
						}
						// (3 << 4) + 13 gives 61, so "=3D" decodes to the "=" byte.
						buffer.write((char) ((u << 4) + l));
					} catch (ArrayIndexOutOfBoundsException e) {
						// An "=" with fewer than two bytes after it runs past the array and is
						// reported as invalid.
						throw new Exception("Invalid quoted-printable encoding");
					}
				} else {
					buffer.write(b);
				}
			}
			return buffer.toByteArray();
		} catch (Throwable t) {
			// Any failure, including the checked Exception thrown above, leaves decode unchanged,
			// although decode declares no checked exception.
			throw QuotedPrintableDecoder.<RuntimeException>sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes this cast unchecked, so the original throwable is thrown as it is.
		throw (T) thrown;
	}
}
