/*
 * Downloads one file for a URL through a DownloadRequest and reports the outcome as messages to
 * the handler it was given. run looks up a saved item for the URL so a partial file can resume
 * from its current length. It reports success at once when the saved file is complete, and
 * otherwise picks a new file name and path from the file type and background mode. The request
 * goes to the TaskManager when create was given one, or straight to TaskScheduler. Progress
 * becomes message 100 and success 101; an error becomes 103 when the target directory has 1 MiB or
 * less free, and 102 otherwise.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.nq.sdk.common.http.RequestBuilder;
import com.nq.sdk.common.protocol.TaskScheduler;
import com.nq.sdk.common.task.AbstractDownloadTask;
import com.nq.sdk.common.task.CancelableTask;
import com.nq.sdk.xp.common.util.ApkHelper;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.common.util.TaskManager;
import com.nq.sdk.xp.model.ApkDownloadItem;
import com.nq.sdk.xp.model.SdkDownloadItem;
import com.nq.sdk.xp.request.DownloadRequest;

import java.io.File;

public final class DownloadTask extends AbstractDownloadTask {
	private String url;
	private String fileType;
	private boolean backgroundMode;
	private String filePath = null;

	private DownloadTask(Context context, String url, String fileType, Handler handler) {
		super(context, null, 1);
		this.url = url;
		this.fileType = fileType;
		this.handler = handler;
	}

	/**
	 * AppStorage is initialised before the task is built; backgroundMode decides both the
	 * saved-item lookup and the target directory in run.
	 */
	public static CancelableTask create(Context context, String url, String fileType, boolean backgroundMode, TaskManager mgr, Handler handler) {
		AppStorage.init(context);
		DownloadTask task = new DownloadTask(context, url, fileType, handler);
		task.taskManager = mgr;
		task.backgroundMode = backgroundMode;
		return task;
	}

	@Override
	public void run() {
		// super.run executes on every call, before the running check, even when the task is
		// already running.
		super.run();
		if (isRunning()) {
			return;
		}

		setRunning(true);
		Bundle requestBundle = new Bundle();
		SdkDownloadItem item = null;
		String fileName = null;
		if ("apk".equals(fileType)) {
			if (backgroundMode) {
				item = ApkHelper.findBackgroundItem(context, url);
			} else {
				item = ApkHelper.findItem(context, url);
			}
		} else {
			item = CommonUtil.findDownloadItem(context, url);
		}

		// Resuming needs a saved item that has both a path and a file name.
		if (item != null && !TextUtils.isEmpty(item.path) && !TextUtils.isEmpty(item.fileName)) {
			filePath = item.path;
			fileName = item.fileName;
			File f = new File(filePath);
			long needData = f.length();
			Logger.log("needData" + needData);
			// Example: a saved size of 5000 with a 2000-byte file on disk requests from position
			// 2000; a 6000-byte file is deleted and the request starts at 0 with size 0.
			if (!f.exists() || !item.downloadComplete || needData != item.fileSize) {
				// a local file larger than the expected size is discarded and downloaded again
				if (needData > item.fileSize) {
					f.delete();
					needData = 0;
					item.fileSize = 0;
				}

				requestBundle.putLong("file_pos", needData);
				requestBundle.putLong("file_size", item.fileSize);
			} else {
				// The network is skipped and success is reported only when the file exists, the
				// item is marked complete and the sizes match.
				onSuccess(null);
				return;
			}
		} else {
			if ("apk".equals(fileType)) {
				fileName = ApkHelper.getApkFileName(url);
			} else {
				// Non-APK files get a random unique name with the type as their extension.
				fileName = CommonUtil.newUuid(true) + "." + fileType;
			}

			if (backgroundMode) {
				filePath = ApkHelper.getFilePath(context, fileName);
			} else {
				filePath = AppStorage.getApkDir(context).getPath() + "/" + fileName;
			}
		}

		// download_type is 2 when backgroundMode is true and 1 otherwise.
		if (backgroundMode) {
			requestBundle.putInt("download_type", 2);
		} else {
			requestBundle.putInt("download_type", 1);
		}

		requestBundle.putString("file_path", filePath);
		requestBundle.putString("file_url", url);
		requestBundle.putString("file_name", fileName);
		DownloadRequest request = new DownloadRequest(context, listener, requestBundle);
		if (taskManager != null) {
			Logger.log("run() mTaskMgr.addTask");
			scheduledTask = taskManager.addTask(RequestBuilder.createTask(request));
		} else {
			Logger.log("run() ProtocolManager.invoke ");
			TaskScheduler.invoke(request);
		}

		activeRequest = request;
	}

	@Override
	protected void retry() {
		// The running flag must be cleared first, because run returns at once while the task
		// counts as running.
		setRunning(false);
		run();
	}

	@Override
	public void onProgress(long result, long size) {
		// Progress beyond the reported size is dropped; both values are cast to int, so counts
		// above Integer.MAX_VALUE wrap.
		if (result <= size && handler != null) {
			handler.sendMessage(handler.obtainMessage(100, (int) result, (int) size, url));
		}
	}

	@Override
	protected void onSuccess(Bundle bundle) {
		ApkDownloadItem item = null;
		if (backgroundMode) {
			item = ApkHelper.findBackgroundItem(context, url);
		} else {
			item = ApkHelper.findItem(context, url);
		}

		if (item != null && !TextUtils.isEmpty(item.path)) {
			File file = new File(item.path);
			// Example: a path ending in app.apk.temp becomes app.apk, where 5 is the length of
			// ".temp"; the shortened path is set on the item object.
			if (item.path.endsWith(".temp")) {
				try {
					// strip the ".temp" suffix from the downloaded file
					item.path = item.path.substring(0, item.path.length() - 5);
					file.renameTo(new File(item.path));
					if (!TextUtils.isEmpty(item.fileName) && item.fileName.endsWith(".temp")) {
						item.fileName = item.fileName.substring(0, item.fileName.length() - 5);
					}
				} catch (Exception e) {
					Logger.log("rename apk file name failed: " + item.path);
				}
			}
		}

		if (handler != null) {
			// Success is sent even when no saved item or temp file was found.
			handler.sendMessage(handler.obtainMessage(101, url));
		}
	}

	@Override
	protected void onError(Bundle bundle) {
		super.onError(bundle);
		if (handler != null) {
			String dir = null;
			if (!TextUtils.isEmpty(filePath)) {
				// The directory is the part of filePath before the last slash; with no file path,
				// dir stays null and is passed on as null.
				int end = filePath.lastIndexOf("/");
				dir = filePath.substring(0, end);
			}

			long free = CommonUtil.getAvailableBytes(dir);
			// 1048576 bytes is 1 MiB; a negative free-space result is reported as an ordinary
			// failure (102).
			if (free >= 0L && free <= 1048576L) {
				handler.sendMessage(handler.obtainMessage(103, url));
			} else {
				handler.sendMessage(handler.obtainMessage(102, url));
			}
		}
	}

	public final void setBackgroundMode(boolean background) {
		backgroundMode = background;
	}
}
