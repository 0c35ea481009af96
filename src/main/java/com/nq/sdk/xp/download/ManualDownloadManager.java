/*
 * Handles downloads the user starts or cancels for a package, keeping one manager per ad id in a
 * static map. startManual reports success at once when an APK already exists in the manual store,
 * the background store or an alternate place. Otherwise it toggles pause and resume for an active
 * item, resumes a saved manual item, or starts a new manually launched item. Failures are
 * timestamped in preferences per package, and onNetworkChanged uses those times to pause every
 * manager on network loss and retry recent failures on reconnect. nextItem always returns null, so
 * the handler ends the run after each download.
 */
package com.nq.sdk.xp.download;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.common.system.DeviceInfoProvider;
import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.util.ApkHelper;
import com.nq.sdk.xp.common.util.AppStorage;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.TaskManager;
import com.nq.sdk.xp.model.ApkDownloadItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ManualDownloadManager extends BaseDownloadManager {
	/**
	 * Keyed by the adId passed to getInstance; onNetworkChanged walks this map and uses each key
	 * as a package name when reading failure times.
	 */
	private static Map instances = new HashMap();

	private ManualDownloadManager(Context context) {
		super(context);
	}

	/**
	 * Example: package p gives the key ManualApkDownloadFailedTime||p.
	 */
	private static String failedTimeKey(String packageName) {
		return "ManualApkDownloadFailedTime||" + packageName;
	}

	private static void recordFailure(Context context, String packageName) {
		// Stores the current time in milliseconds, overwriting any earlier failure time for the
		// package.
		PreferenceManager.getInstance(context).putLong(failedTimeKey(packageName), System.currentTimeMillis());
	}

	@Override
	protected final void persistItem(ApkDownloadItem downloadItem) {
		ApkHelper.saveManualItem(context, downloadItem);
	}

	@Override
	protected final boolean hasApkFile(String packageName) {
		return ApkHelper.getManualApkPath(packageName, context) != null;
	}

	@Override
	protected final ApkDownloadItem nextItem() {
		// With no next item, the handler calls finishTasks after each success or failure, which
		// clears this manager's maps.
		return null;
	}

	@Override
	protected final String getApkPath(String packageName) {
		return ApkHelper.getManualApkPath(packageName, context);
	}

	@Override
	protected final Map getTaskMap() {
		return AppStorage.getManualTaskMap();
	}

	@Override
	protected final TaskManager getTaskManager() {
		return AppStorage.getManualTaskManager();
	}

	@Override
	protected final void notifyFailed(String packageName) {
		super.notifyFailed(packageName);
		// The failure time is recorded after the listener is notified, for onNetworkChanged to
		// read later.
		recordFailure(context, packageName);
	}

	public synchronized void startManual(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		if (hasApkFile(packageName)) {
			// The success path given here is built from the APK directory and the package name,
			// not taken from getManualApkPath.
			String apkName = packageName + ".apk";
			String apkPath = (new StringBuilder()).append(AppStorage.getApkDir(context).getPath()).append("/").append(apkName).toString();
			notifySuccess(packageName, apkPath);
			return;
		}

		// Repeated calls for an active item toggle it: state 2 resumes the download and state 1
		// pauses it.
		if (activeItems.containsKey(packageName)) {
			ApkDownloadItem item = (ApkDownloadItem) activeItems.get(packageName);
			if (item.getDownloadState() == 2) {
				startDownload(item);
			} else if (item.getDownloadState() == 1) {
				pauseDownload(packageName);
			}
		} else {
			String downloadUrl = ApkHelper.getDownloadUrl(packageName);
			ApkDownloadItem item = ApkHelper.findItem(context, downloadUrl);
			// A saved item is resumed only if it was launched manually; a background item for the
			// same URL falls through to the file checks.
			if (item != null && item.isLaunchedManually()) {
				startDownload(item);
			} else {
				String bdDownloadPath = ApkHelper.getBackgroundApkPath(packageName, context);
				String apkPath = bdDownloadPath != null ? bdDownloadPath : ApkHelper.getAlternateApkPath(packageName, context);
				boolean needDownload = true;
				if (apkPath != null) {
					needDownload = false;
					notifySuccess(packageName, apkPath);
				}

				if (needDownload) {
					item = new ApkDownloadItem(ApkHelper.getDownloadUrl(packageName));
					item.setLaunchedManually(true);
					// Records whether Wi-Fi was off when the download began.
					item.setAllowDownloadingWithoutWifi(!CommonUtil.isWifiConnected(context));
					startDownload(item);
				}
			}
		}
	}

	public synchronized void cancelManual(String packageName) {
		// The item is read before pauseDownload removes it from activeItems, and it is null if the
		// package was not active.
		ApkDownloadItem item = (ApkDownloadItem) this.activeItems.get(packageName);
		// Pausing cancels the task and saves state 2 before the saved download and item are
		// removed.
		super.pauseDownload(packageName);
		DownloadListener listener = (DownloadListener) this.listeners.get(packageName);
		if (listener != null) {
			listener.onDownloadCancel(packageName);
		}

		ApkHelper.removeDownload(this.context, packageName);
		ApkHelper.clearManualItem(this.context, item);
	}

	public synchronized static void onNetworkChanged(Context context) {
		// On network loss, each active item of each manager gets a failure time before pauseAll
		// saves and clears it.
		if (!DeviceInfoProvider.isNetworkConnected(context)) {
			Iterator iter = instances.entrySet().iterator();
			do {
				if (!iter.hasNext()) {
					break;
				}

				Map.Entry entry = (Map.Entry) iter.next();
				if (entry.getValue() != null) {
					Iterator activeIter = ((ManualDownloadManager) entry.getValue()).activeItems.entrySet().iterator();
					do {
						if (!activeIter.hasNext()) {
							break;
						}

						Map.Entry activeItemEntry = (Map.Entry) activeIter.next();
						if (activeItemEntry.getValue() != null) {
							recordFailure(context, (String) activeItemEntry.getKey());
						}
					} while (true);
					((ManualDownloadManager) entry.getValue()).pauseAll();
				}
			} while (true);
		} else {
			Iterator iter = instances.entrySet().iterator();
			do {
				if (!iter.hasNext()) {
					break;
				}
				Map.Entry entry = (Map.Entry) iter.next();
				long lastTime = PreferenceManager.getInstance(context).getLong(failedTimeKey((String) entry.getKey()), 0L);
				// Example: a failure saved 20000 ms ago is under 30000 and is retried; a key with
				// no saved time reads 0 and is skipped.
				if (System.currentTimeMillis() - lastTime < 30000L && entry.getValue() != null) {
					String downloadUrl = ApkHelper.getDownloadUrl((String) entry.getKey());
					ApkDownloadItem item = ApkHelper.findItem(context, downloadUrl);
					// Items that are already active are not restarted.
					if (item != null && !((ManualDownloadManager) entry.getValue()).activeItems.containsKey(entry.getKey())) {
						((ManualDownloadManager) entry.getValue()).startDownload(item);
					}
				}
			} while (true);
		}
	}

	/**
	 * One manager per adId; the Context from the first call for that id is kept.
	 */
	public synchronized static ManualDownloadManager getInstance(Context context, String adId) {
		if (!instances.containsKey(adId)) {
			instances.put(adId, new ManualDownloadManager(context));
		}

		return (ManualDownloadManager) instances.get(adId);
	}
}
