/*
 * Background thread that loads the app's version, then runs the splash setup steps in a fixed
 * order. Once setup is done it waits until at least 2000 ms have passed since splash.startTime,
 * and then posts message 0 to the splash's handler.
 */
package com.jallaren.antivirus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jallaren.antivirus.guide.StartupGuide;
import com.jallaren.antivirus.protection.ProtectionDataManager;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

class StartupTask extends Thread {
	final AntiVirusSplash splash;

	StartupTask(final AntiVirusSplash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		try {
			// If the package isn't found, the version fields keep their earlier values and startup
			// carries on.
			PackageInfo packageInfo = splash.packageManager.getPackageInfo("com.telromex.antiviruspro", 0); //$NON-NLS-1$
			splash.versionCode = packageInfo.versionCode;
			splash.versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		splash.initConfig();
		splash.initData();
		splash.initResources();
		// Prepare the startup guide when the first page is to be shown.
		if (IMConfigStore.getBoolean(splash.context, EnumIMConfig.ShowFirstPage)) {
			StartupGuide.initPages(splash.context);
			StartupGuide.initData(splash.context);
		}
		splash.initServices();
		ProtectionDataManager.updateInstalledApps(splash.context);
		final long currentTime = System.currentTimeMillis();

		// Keep the splash screen visible for at least two seconds.
		long diff = currentTime - splash.startTime;
		// For example, if setup finishes 600 ms after startTime, the thread sleeps 1400 ms more.
		// If 2000 ms or more have already passed, it doesn't wait at all.
		if (diff < 2000) {
			try {
				Thread.sleep(2000 - diff);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Sent last, so the splash is signalled only after every setup step above has returned.
		splash.handler.sendEmptyMessage(0);
	}
}
