/*
 * Runs a looper thread that decides, for each package checked, whether to warn the UI and scan for
 * installed threats. Callers post work through checkPackage, refreshPaymentUrls and destroy, which
 * act only after run has created workHandler and set running. handlePackage looks the package up
 * in the ProtectionManager under types 1, 2 and 4. When it matches and its process id has changed
 * since the last check, it sends a 2001 message with a type code to uiHandler if the tip setting
 * is on, and starts a SoftListThread. When the loop ends, release clears the shared state.
 */
package com.jallaren.antivirus.protection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProtectWorkThread extends Thread {
	private ProtectionManager softLibManager;
	private HashSet paymentUrls;
	Context context = null;
	Handler uiHandler = null;
	Handler workHandler = null;
	/**
	 * Last seen process id per package name, with 0 when no process was running; only
	 * isProcessUnchanged reads and writes it.
	 */
	private Map pidMap = new HashMap();

	/**
	 * Volatile because run and destroy change it while caller threads read it.
	 */
	private volatile boolean running = false;
	private String appLabel;

	/**
	 * Both are written by CheckPackageRunnable just before each check.
	 */
	boolean financeTipOn;
	boolean financeProtectionOn;

	public ProtectWorkThread(Context ctx, Handler h) {
		this.context = ctx;
		this.uiHandler = h;
		this.running = false;
		softLibManager = ProtectionManager.getInstance(context);
	}

	private void init() {
		loadPaymentUrls();
	}

	final void handlePackage(String pkgName) {
		LogUtil.logDebug("ProtectWorkThread", "pkgName = " + pkgName);

		// An empty name or protection switched off means nothing happens.
		if (! TextUtils.isEmpty(pkgName) && financeProtectionOn) {

			// A package listed under two or more types gets code 6. Otherwise the first match
			// among types 1, 2 and 4 sends code 2, 1 or 5.
			if (isMultiProtected(pkgName)) {
				if (isProcessUnchanged(pkgName)) {
					;
				} else {
					LogUtil.logDebug("ProtectWorkThread", "MixProtect");
					if (financeTipOn) {
						uiHandler.sendMessage(uiHandler.obtainMessage(
								2001, 6, 0));
					}
					startSoftListThread();
				}
			} else if (null != softLibManager
					.queryEntryNotApp(pkgName, 1)) {
				if (isProcessUnchanged(pkgName)) {

				} else {
					LogUtil.logDebug("ProtectWorkThread", "mPaymentSoftLibList");
					if (financeTipOn) {
						uiHandler.sendMessage(uiHandler.obtainMessage(
								2001, 2, 0));
					}
					startSoftListThread();
				}
			} else if (null != softLibManager
					.queryEntryNotApp(pkgName, 2)) {
				if (isProcessUnchanged(pkgName)) {

				} else {
					LogUtil.logDebug("ProtectWorkThread", "mAccountSoftLibList");

					// A failed label lookup is only logged; the tip and scan still go ahead.
					PackageManager pm = context.getPackageManager();
					try {
						ApplicationInfo applicationInfo = pm
								.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
						appLabel = applicationInfo.loadLabel(pm).toString();
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

					if (financeTipOn) {
						uiHandler.sendMessage(uiHandler.obtainMessage(
								2001, 1, 0));
					}
					startSoftListThread();
				}
			} else if (null != softLibManager
					.queryEntryNotApp(pkgName, 4)) {
				if (isProcessUnchanged(pkgName)) {

				} else {
					LogUtil.logDebug("ProtectWorkThread", "mGameSoftLibList");
					PackageManager pm = context.getPackageManager();
					try {
						ApplicationInfo applicationInfo = pm
								.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
						appLabel = applicationInfo.loadLabel(pm).toString();
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

					if (financeTipOn) {
						uiHandler.sendMessage(uiHandler.obtainMessage(
								2001, 5, 0));
					}
					startSoftListThread();
				}
			}
		}
	}

	private void release() {
		LogUtil.logDebug("ProtectWorkThread", "freeAll() ");
		if (pidMap != null) {
			pidMap.clear();
			pidMap = null;
		}

		clearPaymentUrls();
		this.running = false;
		this.workHandler = null;
	}

	/**
	 * Process ids are keyed by process name, so only a process named after the package counts.
	 */
	private boolean isProcessUnchanged(String pkgName) {
		Map pidsMap = getRunningProcessPids();
		int curr = 0;
		boolean ret = false;
		if (pidsMap.containsKey(pkgName)) {
			curr = ((Integer) pidsMap.get(pkgName)).intValue();
		}

		if (pidMap.containsKey(pkgName)) {
			int latest = ((Integer) pidMap.get(pkgName)).intValue();
			// Trace: the first check stores pid 1234 and returns false, so a warning is sent. A
			// later check that sees 1234 returns true, so there is no warning. A restart as 1300
			// stores 1300 and returns false, so the warning comes again. A stored 0 followed by
			// 1234 stores 1234 and returns true. A current 0 stores 0 and returns false.
			if (latest == 0 && curr != 0) {
				pidMap.put(pkgName, curr);
				ret = true;
			} else if (curr == latest && curr != 0 && latest != 0) {
				ret = true;
			} else {
				pidMap.put(pkgName, curr);
			}
		} else {
			pidMap.put(pkgName, curr);
		}

		return ret;
	}

	final void loadPaymentUrls() {
		try {
			clearPaymentUrls();
			// Any failure is swallowed, which leaves paymentUrls null after the clear.
			paymentUrls = ProtectionDataManager.loadFurls(context);
			LogUtil.logDebug("ProtectWorkThread", "mPaymentUrlsLibList size = " + paymentUrls.size());
		} catch (Exception e) {
		}
	}

	private boolean isMultiProtected(String pkgName) {
		int i = 0;
		if (null != softLibManager
				.queryEntryNotApp(pkgName, 2)) {
			i++;
		}
		if (null != softLibManager
				.queryEntryNotApp(pkgName, 1)) {
			i++;
		}
		if (null != softLibManager
				.queryEntryNotApp(pkgName, 4)) {
			i++;
		}
		// True when two or more of the three lookups match.
		return (i > 1);
	}

	private void clearPaymentUrls() {
		if (paymentUrls != null) {
			paymentUrls.clear();
			paymentUrls = null;
		}
	}

	private void startSoftListThread() {
		SoftListThread thread = new SoftListThread(this);
		thread.start();
	}

	private Map getRunningProcessPids() {
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List list = am.getRunningAppProcesses();
		Map map = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			map.put(((ActivityManager.RunningAppProcessInfo) list.get(i)).processName,
					((ActivityManager.RunningAppProcessInfo) list.get(i)).pid);
		}
		return map;
	}

	///  api
	public void refreshPaymentUrls() {
		// Calls made before the loop is ready, or after destroy, are dropped.
		if (workHandler != null && running) {
			workHandler.post(new RefreshRunnable(this));
		}
	}

	public void checkPackage(String packageName) {
		if (workHandler != null && running) {
			workHandler.post(new CheckPackageRunnable(this, packageName));
		}
	}

	public void destroy() {
		LogUtil.logDebug("ProtectWorkThread", "destroy()");
		if (workHandler != null && running) {
			// Running is cleared before the quit is posted, so later calls are ignored at once.
			running = false;
			workHandler.post(new QuitLooperRunnable(this));
		}
	}

	@Override
	public void run() {
		try {
			// The looper must exist before WorkHandler is built, because its no-argument Handler
			// constructor binds to this thread's looper.
			Looper.prepare();
			init();
			workHandler = new WorkHandler(this);
			running = true;
			LogUtil.logDebug("ProtectWorkThread", "start loop");
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the loop returns, whether through a quit or an exception.
		release();
	}
}
