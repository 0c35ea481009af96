/*
 * Extracts the AndroidManifest.xml entry from an APK as raw bytes, buffers it in memory, writes it
 * to a file and returns it. Every IOException is printed and turned into a null result.
 */
package com.jallaren.tools;

import com.jallaren.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the AndroidManifest.xml entry (binary XML, as stored) out of an APK.
 */
public class ManifestReader {

	/**
	 * Copies the manifest of the APK at apkPath to destPath + destFileName, replacing any earlier
	 * copy, and returns its bytes. Returns null when the APK cannot be read or has no manifest.
	 */
	public static byte[] read(String apkPath, String destPath, String destFileName) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			ZipEntry entry = zip.getEntry("AndroidManifest.xml");
			if (entry == null) {
				return null;
			}
			// The whole entry is read before any output file is opened, so a read failure leaves
			// the destination untouched.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = zip.getInputStream(entry);
			try {
				FileUtil.copy(in, bytes);
			} finally {
				in.close();
			}
			byte[] data = bytes.toByteArray();

			File dir = new File(destPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The copy lands inside destPath as a child named destFileName; a write failure here
			// also makes the method return null even though the data was read.
			FileOutputStream out = new FileOutputStream(new File(dir, destFileName));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
