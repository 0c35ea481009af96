/*
 * Streams the file at the file_url argument to file_path, appending to any bytes already there; a
 * nonzero file_pos adds a Range header to resume. downloadType is set only in buildRequestBody, so
 * until that runs, writeStream treats the request as a plain file copy. Type 0 only copies bytes.
 * Other types also keep a stored download item: in the manual or auto APK store for types 1 and 2,
 * or the general store otherwise. They publish progress about every 1% and mark the item complete
 * when the file length on disk equals the expected size.
 */
package com.nq.sdk.xp.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nq.sdk.common.http.IHttpRequester;
import com.nq.sdk.common.request.RequestListener;
import com.nq.sdk.xp.common.util.ApkDownloadStore;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.ApkDownloadItem;
import com.nq.sdk.xp.model.SdkDownloadItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DownloadRequest extends BaseRequest {
	private int downloadType;// 0:normal file 1:apk download manually 2: auto
								// download apk

	public DownloadRequest(Context context, RequestListener callback, Bundle bundle) {
		super(context, callback, bundle);
	}

	/**
	 * Writes the downloaded data to the local file and returns the result
	 * code (0 done, 1 failed, 2 canceled, 3 retry)
	 */
	@Override
	public int writeStream(InputStream inputStream, Object... params) {
		int response = 0;

		// file_path is required; without it the method returns 1 before touching the disk.
		String filePath = arguments.getString("file_path");
		String originUrl = arguments.getString("origin_url");
		// A missing origin_url becomes empty; origin_url plus file_url forms the key for the
		// stored download item.
		if (TextUtils.isEmpty(originUrl))
			originUrl = "";

		String fileName = arguments.getString("file_name");

		if (TextUtils.isEmpty(filePath))
			return 1;

		File file = new File(filePath);
		BufferedOutputStream out = null;
		// Creates parent directories and an empty file; an error while creating the file is only
		// logged.
		if (!file.exists()) {
			CommonUtil.ensureParentDirs(file);
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		long fileSize = 0;
		// Only manual APK downloads read an expected size, from the first extra parameter as a
		// Long. Other types keep 0, meaning unknown.
		if (downloadType == 1) {
			fileSize = (Long) params[0];
		}

		// 本地文件的大小
		long currentLocalFilesize = file.length();

		// Adds the bytes already on disk to get the full expected length. Example: 400 local bytes
		// and 600 reported gives 1000.
		if (fileSize > 0) {
			fileSize += currentLocalFilesize;
		}

		Logger.log("downloading: " + getUrl());
		Logger.log("filesize: " + fileSize);
		Logger.log("local file size: " + currentLocalFilesize);

		// last modified is always 0 here
		long lastModified = 0;
		Logger.log("lastModified: " + lastModified);

		try {
			byte[] buffer = new byte[1024];// 1kb buffer
			out = new BufferedOutputStream(new FileOutputStream(file, true));// 追加写入到已有文件的后面

			if (downloadType == 0) {// normal file

				while (true) {
					int numread = inputStream.read(buffer, 0, 1024);

					// End of stream counts as success; cancellation is checked only after each
					// chunk has been written.
					if (numread == -1) {
						response = 0;
						break;
					}
					// Write data to the file
					out.write(buffer, 0, numread);

					// Checks whether the download is canceled
					if (canceled) {
						Logger.log("canceled at:" + (currentLocalFilesize));
						response = 2;
						break;
					}
				}

				if (!canceled && fileSize > 0) {
					response = currentLocalFilesize == fileSize ? 0 : 3;
				}
			} else {// big file

				long currentTransed = 0, lastRecorded = 0, gap = 0;

				// only when filesize bigger than 0 ,can retry mechanism can
				// support.
				boolean canRetry = fileSize > 0;

				SdkDownloadItem downloadItem = null;

				// Looks up an earlier attempt under origin_url plus file_url, in the store that
				// matches the type.
				if (downloadType == 1)// normal download apk
					downloadItem = ApkDownloadStore.findManualItem(context, originUrl + getUrl());
				else if (downloadType == 2)// auto download apk
					downloadItem = ApkDownloadStore.findAutoItem(context, originUrl + getUrl());
				else
					downloadItem = CommonUtil.findDownloadItem(context, originUrl + getUrl());

				// 未下载过 首次下载
				if (null == downloadItem) {
					// APK types get an ApkDownloadItem so that saveItem's cast succeeds. The start
					// position comes from file_pos.
					if (downloadType == 1 || downloadType == 2) {
						downloadItem = new ApkDownloadItem(fileName, originUrl + getUrl(), filePath,
								arguments.getLong("file_pos", 0L), fileSize, lastModified,false,false);
					} else
						downloadItem = new SdkDownloadItem(fileName, originUrl + getUrl(), filePath,
								arguments.getLong("file_pos", 0L), fileSize, lastModified);

				} else {// 下载过 但是未完成
					/*
					 * 比对文件大小 如果文件大小发生改变 删除文件 重新下载
					 * 
					 * 否则继续断点下载
					 */
					if ((file.exists()) && file.length() > 0) {

						// With a non-empty partial file, a changed size or modification time
						// deletes the file, stores the new values and returns 3, so the caller can
						// retry.
						if (canRetry && downloadItem.fileSize > 0 && fileSize != downloadItem.fileSize
								|| downloadItem.getLastModified() != lastModified) {
							file.delete();

							downloadItem.fileSize = fileSize;
							downloadItem.setLastModified(lastModified);
							saveItem(downloadItem, downloadType);
							Logger.log("oopse: file size changed,just delete and retry" + getUrl());
							return 3;// prepare for retry download
						}
					}
				}
				// update file items
				downloadItem.fileName = fileName;
				downloadItem.path = filePath;
				downloadItem.fileSize = fileSize;
				downloadItem.setLastModified(lastModified);
				saveItem(downloadItem, downloadType);

				/*
				 * 按文件大小的1%计算进度回调的间隔
				 */
				currentTransed = 0;// 当前下载的长度
				lastRecorded = 0;// 最后一次record的长度 用来计算分割gap

				// Example: a fileSize of 1000 gives a gap of 10, so progress is published once
				// more than 10 new bytes arrive. An unknown size of 0 gives a gap of 0, so every
				// chunk reports.
				gap = (fileSize - fileSize % 100) / 100;// 计算分割的gap size

				Logger.log("current local file size: " + currentLocalFilesize);

				while (true) {
					int numread = inputStream.read(buffer, 0, 1024);

					if (numread == -1) {
						response = 0;
						break;
					}
					// Write data to the file
					out.write(buffer, 0, numread);
					currentTransed += numread;

					if (currentTransed - lastRecorded > gap) {
						lastRecorded = currentTransed;
						Logger.log("currentProgress: " + currentTransed);
						// The progress count includes the bytes that were on disk before this
						// transfer.
						publishProgress(currentLocalFilesize + currentTransed, fileSize);
					}

					// Checks whether the download is canceled
					if (canceled) {
						Logger.log("canceled at:" + (currentLocalFilesize + currentTransed));
						response = 2;
						break;
					}
				}

				// 同步file流到disk 防止断电
				out.flush();

				// big file download process
				if (!canceled && fileSize > 0) {
					// Compares the whole file's length on disk with the expected size; a mismatch
					// returns 3.
					if (file.length() == fileSize) {
						Logger.log("download file done,save index to cache " + getUrl());
						if (downloadItem != null) {
							downloadItem.downloadComplete = true;
							saveItem(downloadItem, downloadType);
						}
						response = 0;
					} else {
						// corrupt file download failed
						response = 3;// 3 mean give download another change
					}

				} else {
					// size unknown or canceled, mark it as not complete
					if (downloadItem != null) {
						downloadItem.downloadComplete = false;
						saveItem(downloadItem, downloadType);
					}

				}
			} // end normal file download or big file download
		} catch (Exception e) {
			// Any exception while writing or saving items returns 1.
			e.printStackTrace();
			Logger.log("DOWNLOAD_FAILED:" + e.getMessage());
			response = 1;
		} finally {

			// 讲流中的数据都写到文件后关闭流
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * Types 1 and 2 need an ApkDownloadItem, or the cast throws.
	 */
	private void saveItem(SdkDownloadItem downloadItem, int downloadType) {

		if (downloadType == 1) {
			ApkDownloadStore.saveManualItem(context, (ApkDownloadItem) downloadItem);
		} else if (downloadType == 2) {
			ApkDownloadStore.saveAutoItem(context, (ApkDownloadItem) downloadItem);
		} else {
			CommonUtil.saveDownloadItem(context, downloadItem);
		}
	}

	@Override
	protected byte[] buildRequestBody() {
		// The only place downloadType is set; a download sends no body.
		this.downloadType = arguments.getInt("download_type");
		return null;
	}

	@Override
	protected boolean parseResponse(byte[] response) {
		// Downloads skip response parsing and always report false here.
		return false;
	}

	@Override
	public String getUrl() {
		return arguments.getString("file_url");
	}

	@Override
	public String getRangeHeader() {

		// Example: a file_pos of 2048 gives "bytes=2048-"; a value of 0 or no value gives an empty
		// header.
		long filePos = arguments.getLong("file_pos", 0L);
		if (0 == filePos)
			return "";

		return "bytes=" + filePos + "-";
	}

	@Override
	public IHttpRequester.HttpRequestType getRequestType() {
		return IHttpRequester.HttpRequestType.DOWNLOAD;
	}

}
