/*
 * Small stream and file helpers; copyRawResource and readBytes open and close their own streams
 * and hand the byte transfer to copy, which leaves closing to its caller.
 */
package com.jallaren.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies the raw resource resId over the file dest.
	 */
	public static void copyRawResource(Context context, int resId, File dest) throws IOException {
		InputStream in = context.getResources().openRawResource(resId);
		try {
			// FileOutputStream truncates dest, so an existing file is replaced rather than
			// appended to.
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes the file at path if it exists.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns the whole content of the file at path.
	 */
	public static byte[] readBytes(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			// Loads the whole file into one array.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the rest of in to out; closes neither.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Each pass writes only the n bytes just read, so a short last chunk carries no stale
		// bytes from the previous pass.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
