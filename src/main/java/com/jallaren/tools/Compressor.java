/*
 * Compresses byte arrays in memory with Deflater and Inflater, moving 8 KB chunks into a
 * ByteArrayOutputStream until the stream reports it is finished. Files are compressed by streaming
 * them through FileUtil.copy into or out of a single ZIP entry. Each in-memory method calls end to
 * release the native Deflater or Inflater.
 */
package com.jallaren.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.jallaren.util.FileUtil;

/**
 * Byte arrays use the zlib format (Deflater/Inflater); files use ZIP with a single entry.
 */
public class Compressor {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// The starting capacity is only a first guess; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			// After finish, deflate keeps producing output until all the input is written, so the
			// loop needs no other exit.
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Returns null when data is not complete zlib data.
	 */
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 + 64);
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Zero bytes with needsInput means the data ended before the zlib stream did, and
				// needsDictionary means a preset dictionary is required that is never supplied.
				// Both cases give null instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			return null;
		} finally {
			// end runs on every path, including the early returns of null.
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * Writes the file src into a new ZIP file dst, as one entry named after src.
	 */
	public static void zip(String src, String dst) throws IOException {
		File file = new File(src);
		InputStream in = new FileInputStream(file);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst));
			try {
				// The entry name is the file name without its directory, so /a/b/log.txt becomes
				// log.txt.
				out.putNextEntry(new ZipEntry(file.getName()));
				FileUtil.copy(in, out);
				out.closeEntry();
			} finally {
				// Closing the ZipOutputStream writes the ZIP directory and also closes the
				// underlying file stream.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The inverse of zip: writes the first entry of the ZIP file src to the file dst.
	 */
	public static void unzip(String src, String dst) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(src));
		try {
			// Only the first entry is read and any further entries are ignored; a ZIP file with no
			// entries is an error.
			if (in.getNextEntry() == null) {
				throw new IOException("No entry in " + src);
			}
			OutputStream out = new FileOutputStream(dst);
			try {
				// Reads from the ZipInputStream stop at the end of the current entry, so only that
				// entry's bytes are copied.
				FileUtil.copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
