/*
 * Builds the first-run page from two static values: the feature list text and the user-app count.
 * initPages and initData can prepare them ahead of time; otherwise onCreate prepares them. Both
 * the start button and Back go through leave, which clears the first-run flag, starts MainService
 * and closes the page.
 */
package com.jallaren.antivirus.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.android.PackageList;
import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import java.util.List;

/**
 * The first-run page: what the app does, and a start button. It is shown over the main screen
 * until the user leaves it once; leaving it stores ShowFirstPage=false and starts MainService,
 * which does nothing while ShowFirstPage is set.
 */
public class StartupGuide extends BaseActivity {
	/** The features that the page lists, as the main screen shows them. */
	private static final int[] FEATURES = { R.string.main_onke_key_examination_title,
			R.string.scan_activity_title, R.string.speed_phone_speedup, R.string.privacy_title,
			R.string.backup_contacts_title };

	/** Filled by initPages and initData, which StartupTask runs before the page opens. */
	private static volatile String featureText = null;
	/**
	 * -1 marks "not counted yet"; any count, even 0, is final.
	 */
	private static volatile int userAppCount = -1;

	/**
	 * Produces one "- title" line per FEATURES entry, each ending in a newline, so the count text
	 * that onCreate appends starts on a line of its own.
	 */
	public static void initPages(Context context) {
		Resources res = context.getResources();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < FEATURES.length; i++) {
			text.append("- ").append(res.getString(FEATURES[i])).append('\n');
		}
		featureText = text.toString();
	}

	/**
	 * Counts the apps that the user installed: the ones that the scan and the monitor will check.
	 */
	public static void initData(Context context) {
		// Any app without FLAG_SYSTEM is counted, and entries with no applicationInfo are skipped.
		// Example: three packages, one of them a system app, give 2.
		List installed = PackageList.getInstalledPackages(context);
		int count = 0;
		for (int i = 0; i < installed.size(); i++) {
			ApplicationInfo appInfo = ((PackageInfo) installed.get(i)).applicationInfo;
			if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				count++;
			}
		}
		// Replaces the -1 marker, so onCreate skips this work.
		userAppCount = count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startup_guide);
		// Opened without StartupTask (the process was restarted on this page): prepare it here.
		if (featureText == null) {
			initPages(context);
		}
		if (userAppCount < 0) {
			initData(context);
		}
		((TextView) findViewById(R.id.text)).setText(featureText
				+ getString(R.string.guide_app_count, userAppCount));
		findViewById(R.id.btnstart).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leave();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back counts as leaving too, so either way the page is not shown again.
		leave();
	}

	private void leave() {
		// Stored before startService, so MainService already sees ShowFirstPage as false.
		IMConfigStore.putBoolean(context, EnumIMConfig.ShowFirstPage, false);
		startService(new Intent(context, MainService.class));
		finish();
	}
}
