/*
 * Both update paths share one shape: moveDownload relocates the file, then the scan engine is
 * asked to apply it, and its return code is passed back unchanged. Only the virus-database path
 * records a pending path and version first and stamps the update time on success.
 */
package com.jallaren.antivirus.update;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.antivirus.scan.ScanCommon;
import com.jallaren.antivirus.scan.ScanEngine;
import com.jallaren.antivirus.scan.VirusDbPaths;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import java.io.File;

/**
 * Installs a database file that a processor downloaded into the app's files directory: the file
 * moves into files/virusdb and the scan engine takes it in (ScanEngine), which stores its
 * version, deletes the file and reloads. Each update returns 0 when it is installed, else non-zero.
 * The callers run it on a worker thread and post the outcome to their handler themselves; whether
 * it runs in the background makes no difference to installing.
 */
public class DbUpdater {
	private final Context context;

	public DbUpdater(Context context, Handler handler) {
		this.context = context;
	}

	/**
	 * The downloaded file becomes files/virusdb/update.dat. It is recorded as the pending database
	 * before the engine takes it, so that ScanEngine.refreshVirusDb installs it at the next
	 * start should this run be cut short.
	 */
	public int updateVirusDb(String fileName, String version, boolean background) {
		File target = new File(VirusDbPaths.getUpdateFilePath(context));
		if (!moveDownload(fileName, target)) {
			// -1 when there was nothing to move, so the engine is never called and the stored
			// pending values stay as they were.
			return -1;
		}
		IMConfigStore.putString(context, EnumIMConfig.newVirusDBPath, target.getPath());
		IMConfigStore.putString(context, EnumIMConfig.newVirusDBVer, version);

		int ret = ScanEngine.getInstance(context).applyVirusDbWithCallback(null, target.getPath(), version);
		// The update time is saved only on 0; any other engine code leaves the last update time
		// unchanged.
		if (ret == 0) {
			ScanCommon.saveVirusDbUpdateTime(context);
		}
		return ret;
	}

	/**
	 * The downloaded file moves to files/virusdb under its own name; the engine takes it on top of
	 * the whitelist there.
	 */
	public int updateWhiteList(String fileName, String version, boolean background) {
		// Checked before the target is built, so an empty name never makes the target the
		// directory itself.
		if (TextUtils.isEmpty(fileName)) {
			return -1;
		}
		File target = new File(new File(VirusDbPaths.getWhitelistPath(context)).getParentFile(), fileName);
		if (!moveDownload(fileName, target)) {
			return -1;
		}
		return ScanEngine.getInstance(context).applyWhiteListWithCallback(null, target.getPath(), version);
	}

	/**
	 * Moves the file that the download saved under fileName in the files directory to target.
	 * False when there is no such file or it cannot be moved.
	 */
	private boolean moveDownload(String fileName, File target) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		File downloaded = context.getFileStreamPath(fileName);
		if (!downloaded.isFile()) {
			return false;
		}
		// mkdirs creates the directory on first use; deleting first leaves no stale file at
		// target, even if the rename then fails and false is returned.
		target.getParentFile().mkdirs();
		target.delete();
		return downloaded.renameTo(target);
	}
}
