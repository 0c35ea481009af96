/*
 * Converts a byte count to whole mebibytes, rounding down; zero or negative input gives 0.
 */
package com.jallaren.antivirus.util;

public class ByteUtil {

	public static long toMegabytes(long bytes) {
		if (bytes > 0) {
			return bytes / 1024 / 1024;
		} else {
			return 0;
		}
	}
}
