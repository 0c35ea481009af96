/*
 * Computes a CRC bit by bit: each byte is XORed into the low bits and shifted out one bit at a
 * time, and the polynomial is XORed in whenever a 1 falls out.
 */
package com.jallaren.tools;

/**
 * 16-bit checksum used for the channel block at the end of the package.
 */
public class Checksum {

	/**
	 * CRC-16 (ARC/IBM: reflected polynomial 0xA001, initial value 0) of the given bytes.
	 */
	public static short compute(byte[] data) {
		int crc = 0;
		for (int i = 0; i < data.length; i++) {
			// The & 0xff turns a signed byte such as -1 into 255 before it is mixed in.
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 1) != 0) {
					crc = (crc >>> 1) ^ 0xA001;
				} else {
					crc >>>= 1;
				}
			}
		}
		// crc never exceeds 16 bits, so the cast loses nothing, but values above 0x7FFF come out
		// negative.
		return (short) crc;
	}
}
