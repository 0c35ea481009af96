/*
 * Holds the shared state and steps of an APK download queue, while subclasses supply storage, file
 * lookup, the next item, the task map and the task manager. startDownload reuses or creates a
 * DownloadTask keyed by URL, runs it, saves the item with state 1 and records it in activeItems
 * under its package name. A DownloadHandler bound to the manager receives task progress and
 * results, then calls back into the notify methods, nextItem, startDownload and finishTasks.
 * Pausing sets state 2 and saves each item, and finishTasks clears both maps and fires and removes
 * every registered TaskCallback.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nq.sdk.common.task.CancelableTask;
import com.nq.sdk.common.task.TaskCallback;
import com.nq.sdk.xp.common.util.AppListProvider;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.common.util.TaskManager;
import com.nq.sdk.xp.model.ApkDownloadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public abstract class BaseDownloadManager {

	/**
	 * Static, so one package list is shared by every manager instance; it is loaded when the class
	 * is first initialised.
	 */
	protected static List pendingPackages = AppListProvider.getPackages();
	/**
	 * DownloadHandler uses the default Handler constructor, so the manager must be built on a
	 * thread with a Looper, and messages are handled on that thread.
	 */
	protected Handler handler = new DownloadHandler(this);
	protected Context context;
	/**
	 * Insertion ordered and keyed by package name, so takeWaitingItem returns the oldest queued
	 * item.
	 */
	protected Map waitingItems = new LinkedHashMap();
	/**
	 * Items being downloaded, keyed by package name; the handler looks results up here and ignores
	 * messages for packages that are absent.
	 */
	protected Map activeItems = new HashMap();
	/**
	 * One DownloadListener per package, set through setListener; start, pause and progress
	 * callbacks go only to manually launched items.
	 */
	protected Map listeners = new HashMap();
	protected List taskListeners = new ArrayList();

	public BaseDownloadManager(Context context) {
		this.context = context;
	}

	abstract protected void persistItem(ApkDownloadItem downloadItem);

	abstract protected boolean hasApkFile(String packageName);

	abstract protected ApkDownloadItem nextItem();

	abstract protected Map getTaskMap();

	protected void startDownload(ApkDownloadItem downloadItem) {
		if (downloadItem == null) {
			return;
		}

		// A task already mapped to this URL is reused and only its background mode is updated, so
		// restarting a paused item runs the same task object again.
		DownloadTask task = (DownloadTask) getTaskMap().get(downloadItem.getUrl());
		if (task == null) {
			// Items not launched manually are downloaded in background mode.
			task = (DownloadTask) DownloadTask.create(context, downloadItem.getUrl(), "apk", !downloadItem.isLaunchedManually(), getTaskManager(), handler);
			getTaskMap().put(downloadItem.getUrl(), task);
		} else {
			task.setBackgroundMode(!downloadItem.isLaunchedManually());
		}

		// The item is saved and marked active after run is called; DownloadTask.run returns early
		// if the task is already running.
		task.run();
		persistItem(downloadItem);
		downloadItem.setDownloadState(1);
		activeItems.put(downloadItem.getPackageName(), downloadItem);
		if (downloadItem.isLaunchedManually()) {
			String packageName = downloadItem.getPackageName();
			DownloadListener listener = (DownloadListener) listeners.get(packageName);
			if (listener != null) {
				listener.onDownloadStarting(packageName);
			}
		}
	}

	abstract protected TaskManager getTaskManager();

	abstract protected String getApkPath(String packageName);

	protected final void saveWaitingItems() {
		Iterator iter = waitingItems.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ApkDownloadItem item = (ApkDownloadItem) entry.getValue();
			persistItem(item);
		}
	}

	/**
	 * The task is removed from the map before it is cancelled, so a later startDownload for the
	 * URL creates a fresh task.
	 */
	protected void cancelTask(String downloadUrl) {
		Map taskMap = getTaskMap();
		CancelableTask task = (CancelableTask) taskMap.remove(downloadUrl);
		if (task != null) {
			task.cancel();
		}
	}

	protected synchronized void pauseAll() {
		// Iterates over a copy because pauseDownload removes entries from activeItems during the
		// loop.
		Iterator iter = new HashMap(activeItems).entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String packageName = (String) entry.getKey();
			pauseDownload(packageName);
			ApkDownloadItem item = (ApkDownloadItem) entry.getValue();
			persistItem(item);
		}

		// Waiting items are saved before both maps are cleared, so they can be reloaded later.
		saveWaitingItems();
		waitingItems.clear();
		activeItems.clear();
	}

	protected final void pauseDownload(String packageName) {
		ApkDownloadItem item = (ApkDownloadItem) activeItems.get(packageName);
		if (item != null) {
			// The task is cancelled but left in the task map, which lets startDownload reuse it on
			// resume.
			TimerTask task = (TimerTask) getTaskMap().get(item.getUrl());
			if (task != null) {
				task.cancel();
			}

			item.setDownloadState(2);
			persistItem(item);
			if (item.isLaunchedManually()) {
				DownloadListener listener = (DownloadListener) listeners.get(packageName);
				if (listener != null) {
					listener.onDownloadPaused(packageName);
				}

				Logger.log(packageName + ": download paused");
			}

			activeItems.remove(packageName);
		}
	}

	/**
	 * Returns the live map itself, so changes made by callers affect this manager.
	 */
	public final Map getActiveItems() {
		return activeItems;
	}

	protected final void notifySuccess(String packageName, String apkPath) {
		DownloadListener listener = (DownloadListener) listeners.get(packageName);
		if (listener != null) {
			listener.onDownloadSuccess(packageName, apkPath);
		}

		Logger.log(packageName + ": download success");
	}

	protected void notifyFailed(String packageName) {
		DownloadListener listener = (DownloadListener) listeners.get(packageName);
		if (listener != null) {
			listener.onDownloadFailed(packageName);
		}

		Logger.log(packageName + ": download failed, network disabled");
	}

	protected final void notifyLackSpace(String packageName) {
		DownloadListener listener = (DownloadListener) listeners.get(packageName);
		if (listener != null) {
			listener.onDownloadLackSpace(packageName);
		}

		Logger.log(packageName + ": download lack space");
	}

	protected final void notifyUpdate(String packageName, int progress, int size) {
		DownloadListener listener = (DownloadListener) listeners.get(packageName);
		if (listener != null) {
			listener.onDownloadUpdate(packageName, progress, size);
		}
	}

	/**
	 * Returns and removes the earliest inserted waiting item, or null when none is waiting.
	 */
	protected final ApkDownloadItem takeWaitingItem() {
		if (waitingItems.isEmpty()) {
			return null;
		}

		String packageName = (String) waitingItems.keySet().iterator().next();
		return (ApkDownloadItem) waitingItems.remove(packageName);
	}

	public final void setListener(String packageName, DownloadListener listener) {
		// Empty package names and null listeners are ignored; a second listener for the same
		// package replaces the first.
		if (!TextUtils.isEmpty(packageName) && listener != null){
			listeners.put(packageName, listener);
		}
				
	}

	/**
	 * Unlike pauseAll, both maps are cleared here without saving their items.
	 */
	protected void finishTasks() {
		activeItems.clear();
		waitingItems.clear();
		Iterator i = taskListeners.iterator();
		while (i.hasNext()) {
			TaskCallback listener = (TaskCallback) i.next();
			if (listener != null) {
				listener.onTaskFinish();
			}

			// Each callback is removed after it runs, so it fires once per registration.
			i.remove();
		}
	}
}
