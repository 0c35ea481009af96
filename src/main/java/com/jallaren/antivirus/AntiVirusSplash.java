/*
 * onCreate sets the crash handler, the layout and the fields before it starts StartupTask, so the
 * task finds packageManager, handler and startTime already set. initConfig, initData,
 * initResources and initServices each do one start-up step; initData compares the stored version
 * code with versionCode, so that field must be filled before it runs.
 */
package com.jallaren.antivirus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.jallaren.antivirus.adapter.GAAdapter;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.scan.VirusDbPaths;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.PrefsHelper;

import java.io.IOException;

/**
 * The launcher screen. StartupTask runs the init steps below off the UI thread, then SplashHandler
 * opens the main screen and closes this one.
 */
public class AntiVirusSplash extends BaseActivity {
	PackageManager packageManager;
	/** Of the installed app; StartupTask fills both before initConfig. */
	int versionCode = 0;
	String versionName = "";
	long startTime;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on the main thread, so the handler covers only that thread: a crash there
		// writes a report and ends the process.
		Thread.currentThread().setUncaughtExceptionHandler(new UncaughtErrorHandler(this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antivirus_splash);
		packageManager = getPackageManager();
		startTime = System.currentTimeMillis();
		handler = new SplashHandler(this);
		new StartupTask(this).start();
	}

	/**
	 * Readies the usage statistics and stores the channel id of this build once.
	 */
	void initConfig() {
		GAAdapter.init(context);
		// Only a missing or empty stored id is replaced; once stored, the id is kept on later
		// starts.
		if (TextUtils.isEmpty(IMConfigStore.getString(context, EnumIMConfig.chanelid))) {
			IMConfigStore.putString(context, EnumIMConfig.chanelid, AppHelper.getChannelId(context));
		}
	}

	/**
	 * Records the version code. One that differs from the code recorded at an earlier start means
	 * this install replaced an older version; the older code is kept as oldversionCode, which
	 * marks a cover install (AppHelper.shouldShowUpgrade).
	 */
	void initData() {
		PrefsHelper prefs = NQSPFManager.getInstance(context).jallarenPrefs;
		int recorded = prefs.getInt(EnumJallaRen.currentversioncode, 0);
		// A recorded 0 means no earlier start stored a code, so a first install records no old
		// one. Example: recorded 12 and versionCode 13 store oldversionCode 12 and then
		// currentversioncode 13; recorded 13 again changes nothing.
		if (recorded != 0 && recorded != versionCode) {
			prefs.putInt(EnumJallaRen.oldversionCode, recorded);
		}
		prefs.putInt(EnumJallaRen.currentversioncode, versionCode);
	}

	/**
	 * Installs the virus databases shipped in the app into files/virusdb when they are missing or
	 * older than the shipped ones.
	 */
	void initResources() {
		try {
			VirusDbPaths.initVirusDb(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts MainService. While the first-run page is still to be shown, the service stops itself
	 * at once; the page starts it again when the user leaves it.
	 */
	void initServices() {
		startService(new Intent(context, MainService.class));
	}
}
