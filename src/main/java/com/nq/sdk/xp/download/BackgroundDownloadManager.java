/*
 * Runs a single shared queue that downloads APKs one after another without user action, and only
 * while Wi-Fi is connected. startBackground first loads saved items that are unfinished and not
 * started by the user into the waiting map. It then checks that Google Play is absent, that at
 * least 100 MiB is free and that the server preference allows it, and starts the first item from
 * nextItem. Each download locks its target file before the base class runs the task, and
 * cancelTask and pauseAll release those locks. The handler calls nextItem again after each result,
 * so the chain continues until nothing is left; finishTasks then notifies callbacks and clears
 * started.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Environment;

import com.nq.sdk.common.system.AppLauncher;
import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.util.ApkHelper;
import com.nq.sdk.xp.common.util.AppListProvider;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.FileLocker;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.common.util.TaskManager;
import com.nq.sdk.xp.model.ApkDownloadItem;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BackgroundDownloadManager extends BaseDownloadManager {
	/**
	 * Set on the first startBackground call and reset by finishTasks; while it is true, further
	 * calls only register their callback.
	 */
	private boolean started;
	private static BackgroundDownloadManager instance;

	private BackgroundDownloadManager(Context context) {
		super(context);
	}

	@Override
	protected void persistItem(ApkDownloadItem downloadItem) {
		ApkHelper.saveBackgroundItem(context, downloadItem);
	}

	@Override
	protected final boolean hasApkFile(String packageName) {
		return ApkHelper.getBackgroundApkPath(packageName, context) != null;
	}

	@Override
	protected final ApkDownloadItem nextItem() {
		// pendingPackages is a static list shared by every manager, and this loop removes from it
		// in place each package that already has a background APK or is installed, dropping its
		// waiting entry too.
		List packageList = pendingPackages;
		Iterator iter = packageList.iterator();
		while (iter.hasNext()) {
			String packageName = (String) iter.next();
			if (hasApkFile(packageName) || AppLauncher.isPackageInstalled(context, packageName)) {
				waitingItems.remove(packageName);
				iter.remove();
			}
		}

		// Saved waiting items take priority; otherwise a new item is built for the first remaining
		// package, which stays in the list until a later pass finds its APK file or installation.
		ApkDownloadItem nextItem = takeWaitingItem();
		if (nextItem == null && !packageList.isEmpty()) {
			String packageName = (String) packageList.get(0);
			nextItem = new ApkDownloadItem(ApkHelper.getDownloadUrl(packageName));
		}

		// Without Wi-Fi no item is returned even if one was found, which makes every caller end
		// the run through finishTasks.
		return !CommonUtil.isWifiConnected(context) ? null : nextItem;
	}

	@Override
	protected final String getApkPath(String packageName) {
		return ApkHelper.getBackgroundApkPath(packageName, context);
	}

	@Override
	protected final void startDownload(ApkDownloadItem downloadItem) {
		// If locking throws, the whole background run ends through finishTasks instead of moving
		// on to the next item.
		try {
			String fileName = ApkHelper.getApkFileNameForPackage(downloadItem.getPackageName());
			FileLocker.get(ApkHelper.getFilePath(context, fileName)).lock();
		} catch (IOException exp) {
			Logger.log("Failed to lock file, stop download " + downloadItem.getPackageName());
			finishTasks();
			return;
		}

		super.startDownload(downloadItem);
	}

	@Override
	protected final Map getTaskMap() {
		return AppStorage.getBackgroundTaskMap();
	}

	@Override
	protected final TaskManager getTaskManager() {
		return AppStorage.getBackgroundTaskManager();
	}

	public final synchronized void startBackground(TaskCallback listener) {
		// Each caller's callback is added before the started check, so every caller receives
		// onTaskFinish when the current run ends.
		taskListeners.add(listener);
		if (started) {
			return;
		}

		started = true;
		// Without Wi-Fi, active and waiting items are saved through pauseAll before the run ends.
		if (!CommonUtil.isWifiConnected(context)) {
			Logger.log("WIFI is disabled, stop background download");
			pauseAll();
			finishTasks();
			return;
		}

		// Only saved items that were neither started by the user nor complete are queued, in the
		// order of the loaded list, because waitingItems is a LinkedHashMap.
		List items = ApkHelper.loadItems(context);
		if (items != null) {
			Iterator iterator = items.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}

				ApkDownloadItem item = (ApkDownloadItem) iterator.next();
				if (item.isLaunchedManually() || item.downloadComplete) {
					continue;
				}
				waitingItems.put(item.getPackageName(), item);
				continue;
			}
			while (true);
		}

		// If downloads are already active, started stays true and no new download is begun here.
		if (!activeItems.isEmpty()) {
			return;
		}

		boolean canRun = true;
		if (AppLauncher.isGooglePlayInstalled(context)) {
			Logger.log("GP is installed, background download is disabled");
			canRun = false;
		} else {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				long free = CommonUtil.getExternalAvailableBytes();
				// 104857600 bytes is 100 MiB (100 × 1024 × 1024); the external volume is checked
				// when it is mounted, otherwise the root volume.
				if (free < 104857600L) {
					Logger.log("available less than 100M, stop background download");
					canRun = false;
				}
			} else {
				long free = CommonUtil.getRootAvailableBytes();
				if (free < 104857600L) {
					Logger.log("available less than 100M, stop background download");
					canRun = false;
				}
			}

			if (canRun && !PreferenceManager.getInstance(context).isBackgroundDownloadEnabled()) {
				Logger.log("background download is disallow from server");
				canRun = false;
			}
		}

		if (!canRun) {
			Logger.log("Background Apk Download is disabled");
			finishTasks();
			return;
		}

		// The shared package list is reloaded before nextItem prunes it.
		pendingPackages = AppListProvider.getPackages();
		ApkDownloadItem nextItem = nextItem();
		if (nextItem == null) {
			Logger.log("No download available, stop background download");
			finishTasks();
			return;
		}

		startDownload(nextItem);
		Logger.log("Start background download");
	}

	@Override
	protected final void finishTasks() {
		super.finishTasks();
		// Clearing started lets the next startBackground call begin a new run.
		started = false;
	}

	private void unlockFile(String downloadUrl) {
		try {
			String fileName = ApkHelper.getApkFileName(downloadUrl);
			FileLocker.get(ApkHelper.getFilePath(context, fileName)).unlock();
		} catch (IOException exp) {
			exp.printStackTrace();
		}
	}

	@Override
	protected void cancelTask(String downloadUrl) {
		super.cancelTask(downloadUrl);
		// The file is unlocked after the task has been removed from the map and cancelled.
		unlockFile(downloadUrl);
	}

	@Override
	protected final void pauseAll() {
		// Locks of all active items are released first, because the base pauseAll leaves
		// activeItems empty.
		Iterator iter = activeItems.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ApkDownloadItem item = (ApkDownloadItem) entry.getValue();
			unlockFile(item.getUrl());
		}

		super.pauseAll();
	}

	/**
	 * Lazily creates the single instance; the Context from the first call is kept for all later
	 * calls.
	 */
	public static synchronized BackgroundDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new BackgroundDownloadManager(context);
		}

		return instance;
	}
}
