/*
 * Uploads the apk of one installed package as a single-page entry. It then blocks the calling
 * thread until PkgReportUploader calls onUploadCompleted, which wakes the wait in upload(). The
 * static uploadEntry also builds the page entries that CloudResponse queues, hashing the file with
 * sha1.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jallaren.antivirus.cloud.CloudConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.ProductUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Uploads the apk of one installed package to the suspect report server (the pref
 * upload_suspect_2_server_url) in one page, and waits for the end of the upload.
 */
public class CloudUploader implements ReportCallback {

	private final Context context;
	private PkgReportUploader uploader;
	/**
	 * Guarded by this object's monitor; written by upload() and onUploadCompleted.
	 */
	private boolean done;

	public CloudUploader(Context context) {
		this.context = context;
	}

	/** Does nothing when no server URL is set; throws when the package is not installed. */
	public void upload(String packageName) throws PackageManager.NameNotFoundException,
			IOException, NoSuchAlgorithmException, InterruptedException {
		String serverUrl = ProductUtil.getValue(context, EnumJallaRen.upload_suspect_2_server_url);
		// A URL that is blank or only spaces also skips the upload.
		if (serverUrl == null || serverUrl.trim().length() == 0) {
			return;
		}
		// publicSourceDir is the readable path of the installed apk.
		String path = context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir;
		ApkInfo info = uploadEntry(packageName, path, "1/1");

		uploader = new PkgReportUploader(context, this);
		// done is reset and the upload started while the monitor is held, so a completion from
		// another thread cannot slip in before wait() begins. The loop also absorbs spurious
		// wakeups.
		synchronized (this) {
			done = false;
			uploader.startUpload(PkgReportUploader.buildReportUrl(serverUrl, context,
					CloudConfig.reportType, CloudConfig.isCracked), info);
			while (!done) {
				wait();
			}
		}
	}

	/** The upload-list entry of one page ("current/total") of the apk at path. */
	public static ApkInfo uploadEntry(String packageName, String path, String page) throws IOException,
			NoSuchAlgorithmException {
		ApkInfo info = new ApkInfo();
		info.setPkgName(packageName);
		info.setInstallPath(path);
		info.setSize(String.valueOf(new File(path).length()));
		info.setPage(page);
		info.setSha1(sha1(path));
		return info;
	}

	/** Ends an upload still running. */
	public void close() {
		if (uploader != null) {
			uploader.reset();
			uploader = null;
		}
	}

	/**
	 * The result flag is not kept; success and failure both end the wait.
	 */
	public synchronized void onUploadCompleted(boolean result) {
		done = true;
		notifyAll();
	}

	public void onUploadProgress(long size) {
	}

	private static String sha1(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		byte[] bytes = digest.digest();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two lowercase hex digits, so 20 digest bytes give 40 characters.
			hex.append(String.format("%02x", bytes[i] & 0xff));
		}
		return hex.toString();
	}
}
