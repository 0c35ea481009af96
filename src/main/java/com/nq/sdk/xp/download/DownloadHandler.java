/*
 * Turns DownloadTask messages into manager actions on the handler's thread. Each message carries
 * the URL in obj, which is mapped back to a package name to find the active item, and messages for
 * packages not in activeItems are ignored. Code 100 forwards progress for manual items, 101
 * handles success, 102 failure and 103 lack of space. After success or failure the manager's
 * nextItem decides whether another download starts or the run ends, while lack of space always
 * ends the run.
 */
package com.nq.sdk.xp.download;

import android.os.Handler;
import android.os.Message;

import com.nq.sdk.common.system.AppLauncher;
import com.nq.sdk.xp.common.util.ApkHelper;
import com.nq.sdk.xp.model.ApkDownloadItem;

import java.io.File;

final class DownloadHandler extends Handler {

	private BaseDownloadManager manager;

	public DownloadHandler(BaseDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		String downloadUrl = (String) msg.obj;
		String packageName = ApkHelper.getPackageNameFromUrl(downloadUrl);
		switch (msg.what) {
		case 100:
			// arg1 and arg2 hold the downloaded and total byte counts, cast to int in
			// DownloadTask.onProgress.
			int lengthDownloaded = msg.arg1;
			int lengthTotal = msg.arg2;
			ApkDownloadItem runningItem = (ApkDownloadItem) manager.activeItems.get(packageName);
			if (runningItem != null && runningItem.isLaunchedManually()) {
				manager.notifyUpdate(packageName, lengthDownloaded, lengthTotal);
			}
			break;
		case 101:
			ApkDownloadItem doneItem = (ApkDownloadItem) manager.activeItems.get(packageName);
			if (doneItem != null) {
				if (doneItem.isLaunchedManually()) {
					manager.notifySuccess(packageName, manager.getApkPath(packageName));
				}

				// Removing the item and cancelling its task frees the task map entry for this URL.
				doneItem = (ApkDownloadItem) manager.activeItems.remove(packageName);
				manager.cancelTask(doneItem.getUrl());
				if (doneItem.isLaunchedManually()) {
					ApkHelper.clearManualItem(manager.context, doneItem);
				} else {
					ApkHelper.completeBackgroundItem(manager.context, doneItem);
					// For a background item whose package is already installed, the
					// installed-package helper runs after the item is recorded as complete.
					if (AppLauncher.isPackageInstalled(manager.context, packageName)) {
						ApkHelper.handleInstalledPackage(manager.context, packageName);
					}
				}

				ApkDownloadItem nextItem = manager.nextItem();
				if (nextItem != null) {
					manager.activeItems.put(nextItem.getPackageName(), nextItem);
					manager.startDownload(nextItem);
				} else {
					manager.finishTasks();
				}
			}
			break;
		case 102:
			ApkDownloadItem failedItem = (ApkDownloadItem) manager.activeItems.get(packageName);
			if (failedItem != null) {
				if (failedItem.isLaunchedManually()) {
					manager.notifyFailed(packageName);
				} else {
					// For a background item of a package that is not installed, an empty file is
					// created at the APK path if none exists and the package is marked failed; any
					// exception in this step is ignored.
					if (!AppLauncher.isPackageInstalled(manager.context, packageName)) {
						try {
							String apkPath = ApkHelper.getFilePath(manager.context, packageName + ".apk");
							File file = new File(apkPath);
							file.getParentFile().mkdirs();
							if (!file.exists()) {
								file.createNewFile();
							}
							ApkHelper.markDownloadFailed(manager.context, packageName);
						}catch (Exception exp) {
						}
					}
				}

				failedItem = (ApkDownloadItem) manager.activeItems.remove(packageName);
				manager.cancelTask(failedItem.getUrl());
				// Waiting items are saved before nextItem, which may take one of them from the
				// queue.
				manager.saveWaitingItems();
				ApkDownloadItem nextItem = manager.nextItem();
				if (nextItem != null) {
					manager.activeItems.put(nextItem.getPackageName(), nextItem);
					manager.startDownload(nextItem);
				} else {
					manager.finishTasks();
				}
			}
			break;
		case 103: {
			ApkDownloadItem item = (ApkDownloadItem) manager.activeItems.get(packageName);
			if (item != null) {
				if (item.isLaunchedManually()) {
					manager.notifyLackSpace(packageName);
				}

				item = (ApkDownloadItem) manager.activeItems.remove(packageName);
				manager.cancelTask(item.getUrl());
				manager.saveWaitingItems();
				// Low space ends the run without trying another item.
				manager.finishTasks();
			}

			break;
		}
		}
	}
}
