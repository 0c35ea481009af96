/*
 * Uploads APK files to a report server in byte slices, one HTTP request per queued ApkInfo, and
 * reports the result to a ReportCallback. startUpload queues either one given entry or the entries
 * read from upload_info.txt in the app files dir. sendNextPage posts the head entry's slice, and
 * HttpUploader answers through onResponse. On success, onResponse drops the head and sends the
 * next entry; on failure it resends the same head until retries run out. The
 * cloud_report_apk_need_retry preference is set on every failure and cleared on a success for
 * file-loaded queues.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.ApnStore;
import com.jallaren.antivirus.common.AppInfo;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PkgReportUploader implements com.jallaren.android.nqhttp.HttpListener {

	private com.jallaren.android.nqhttp.HttpUploader uploader = null;
	private String reportUrl = "";
	private Context context = null;
	/**
	 * Queue of ApkInfo; index 0 is the entry in flight and is removed only after a code 0
	 * response.
	 */
	ArrayList uploadList = null;
	private ReportCallback callback = null;
	/**
	 * True when the caller supplied the single entry; then a success leaves the info file, saved
	 * list and retry preference alone.
	 */
	private boolean useSpecifiedPackage = false;
	private static int maxRetries = 3;
	/**
	 * Counts failed responses for the current head and is zeroed on start and on each success, so
	 * with maxRetries 3 a head is sent at most four times.
	 */
	private int retryCount;

	public PkgReportUploader(Context mContext, ReportCallback callBack) {
		context = mContext;
		callback = callBack;
		uploadList = new ArrayList();
	}

	/**
	 * Sizes the buffer from file.length() and decodes it as UTF-8. An IOException from opening or
	 * reading is printed and yields "", but one from close propagates.
	 */
	public static String readFileUtf8(String fileName) throws IOException {
		String res = "";
		BufferedInputStream in = null;
		try {
			File file = new File(fileName);
			in = new BufferedInputStream(new FileInputStream(file), 4096);
			int length = (int) file.length();
			byte[] temp = new byte[length];
			in.read(temp, 0, length);
			res = new String(temp, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return res;
	}

	/**
	 * The result already holds "?" and the fixed biz_id 101, so sendNextPage can append its
	 * parameters with "&".
	 */
	public static String buildReportUrl(String reportUrl, Context context, String type, String isCracked) {
		StringBuffer str = new StringBuffer();

		str.append(reportUrl).append("?");
		str.append("biz_id=" + 101);
		str.append("&edition_id=" + AppInfo.EDITION_ID);
		str.append("&uid=" + AccountUtils.getUid(context));
		str.append("&ext=apk");
		str.append("&type=" + type);
		str.append("&is_cracked=" + isCracked);
		str.append("&scan_id=" + new ApnStore(context).getScanId());
		return str.toString();
	}

	/**
	 * Each line is one entry of "###"-separated fields: package name, install path, size, page,
	 * SHA-1. Lines with fewer than five fields are skipped, and an exception keeps the entries
	 * added so far.
	 */
	private void loadUploadList(ArrayList uploadList) {
		try {
			String uploadInfoFilePath = getUploadInfoPath();
			String s = readFileUtf8(uploadInfoFilePath);
			String[] str = s.split("\n");
			for (int i = 0; i < str.length; i++) {
				String[] fields = str[i].split("###");
				if (fields.length >= 5) {
					ApkInfo info = new ApkInfo();
					info.setPkgName(fields[0]);
					info.setInstallPath(fields[1]);
					info.setSize(fields[2]);
					info.setPage(fields[3]);
					info.setSha1(fields[4]);
					uploadList.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getUploadInfoPath() {
		return context.getFilesDir() + "/" + "upload_info.txt";
	}

	/**
	 * Only the head entry is sent; an empty queue resets and reports success to the callback.
	 */
	private void sendNextPage() {
		if ((uploadList != null) && (uploadList.size() > 0)) {
			ApkInfo info = (ApkInfo) uploadList.get(0);
			String strUrl = reportUrl + "&p=" + info.getPage();
			StringBuffer postUrl = new StringBuffer();
			postUrl.append(strUrl);
			postUrl.append("&time=");
			postUrl.append(System.currentTimeMillis());
			if (!TextUtils.isEmpty(info.getPkgName())) {
				postUrl.append("&package_name=" + info.getPkgName());
			}
			postUrl.append("&filesha1=" + info.getSha1());
			int mPagePos = 1;
			int mPagePosMax = 1;
			int postBegin = 0;
			int postSize = 0;
			// page is given as "current/total"
			String[] strPages = info.getPage().split("/");
			// A page without exactly one "/" keeps 1/1, sending the whole file in one request;
			// values of zero or below clamp to 1.
			if (strPages.length == 2) {
				mPagePos = Integer.valueOf(strPages[0]);
				mPagePosMax = Integer.valueOf(strPages[1]);
				if (mPagePosMax <= 0) {
					mPagePosMax = 1;
				}
				if (mPagePos <= 0) {
					mPagePos = 1;
				}
			}

			int size = Integer.valueOf(info.getSize());
			// Example: size 1000, page "3/3" gives slice 333, begin 666, and size 334 because the
			// last page takes the remainder; page "1/3" sends 333 bytes from offset 0.
			int transgerSize = size / mPagePosMax;
			postBegin = transgerSize * (mPagePos - 1);
			postSize = (mPagePos == mPagePosMax) ? (size - transgerSize * (mPagePos - 1))
					: transgerSize;
			this.uploader.uploadFile(postUrl.toString(), info.getInstallPath(), postBegin, postSize);
		} else {
			this.reset();
			this.callback.onUploadCompleted(true);
		}
	}

	public void reset() {
		if (uploader != null) {
			uploader.cancel();
			uploader = null;
		}
		if (uploadList != null) {
			uploadList.clear();
		}
	}

	/**
	 * Any nonzero code leaves the head queued and resends it until retryCount passes maxRetries,
	 * then sets the retry preference and reports failure. An exception while saving or sending
	 * ends the run the same way.
	 */
	@Override
	public void onResponse(int code, byte[] response) {
		// Code 0 counts as success for the head page.
		if (code == 0) {
			uploadList.remove(0);
			if (!useSpecifiedPackage) {
				NQSPFManager
						.getInstance(context).jallarenPrefs
								.putBoolean(EnumJallaRen.cloud_report_apk_need_retry, false);

				// For file-loaded queues, the info file is deleted and the remaining list is
				// handed to CloudSession.saveUploadList.
				File file = new File(getUploadInfoPath());
				if (file.exists()) {
					file.delete();
				}
			}

			try {
				if (!useSpecifiedPackage) {
					CloudSession.saveUploadList(uploadList, context);
				}

				retryCount = 0;
				sendNextPage();
			} catch (Exception e) {
				e.printStackTrace();
				NQSPFManager
						.getInstance(context).jallarenPrefs
								.putBoolean(EnumJallaRen.cloud_report_apk_need_retry, true);
				this.reset();
				this.callback.onUploadCompleted(false);
			}
		} else {
			retryCount++;
			if (retryCount <= maxRetries) {
				try {
					sendNextPage();
				} catch (Exception e) {
					e.printStackTrace();
					NQSPFManager
							.getInstance(context).jallarenPrefs
									.putBoolean(EnumJallaRen.cloud_report_apk_need_retry, true);
					this.reset();
					this.callback.onUploadCompleted(false);
				}
			} else {
				NQSPFManager.getInstance(context).jallarenPrefs
						.putBoolean(EnumJallaRen.cloud_report_apk_need_retry, true);
				this.reset();
				this.callback.onUploadCompleted(false);
			}
		}
	}

	@Override
	public void onContentLength(long count) {

	}

	/**
	 * Cancels any previous transfer and clears the queue before queuing, so each call starts a
	 * fresh run. If the first send throws, the retry preference is set and the uploader reset. The
	 * exception is then rethrown without a callback.
	 */
	public void startUpload(String url, ApkInfo info) {
		if (uploader != null) {
			uploader.cancel();
			uploader = null;
		}
		uploader = new com.jallaren.android.nqhttp.HttpUploader(context, this);

		reportUrl = url;
		LogUtil.logDebug("pkgReport", "reportUrl == " + url);
		uploadList.clear();
		if (info != null) {
			LogUtil.logDebug("pkgReport", "mUploadPackageList.add(specifiedApk);");
			uploadList.add(info);
			useSpecifiedPackage = true;
		} else {
			LogUtil.logDebug("pkgReport", "loadUploadPkgList(mUploadPackageList)");
			loadUploadList(uploadList);
			useSpecifiedPackage = false;
		}
		try {
			retryCount = 0;
			sendNextPage();
		} catch (Exception e) {
			LogUtil.logDebug("pkgReport", "failed, need retry");
			NQSPFManager
					.getInstance(context).jallarenPrefs
							.putBoolean(EnumJallaRen.cloud_report_apk_need_retry, true);
			this.reset();
			throw e;
		}
	}

	@Override
	public void onSent(long size) {
		// Sent byte counts go straight to the callback as progress.
		callback.onUploadProgress(size);
	}

	@Override
	public void onReceived(long size) {

	}
}
