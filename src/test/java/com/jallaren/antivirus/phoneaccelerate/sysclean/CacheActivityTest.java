/*
 * Robolectric tests for the cache-cleaning screen, fed by fake packages whose PackageStats carry a
 * cache size. installWithCache registers each package with Robolectric's shadow package manager.
 * open follows a click by taking the intent Robolectric recorded and building that activity with
 * it. After each build or click the main looper is idled, so that posted scan results land before
 * the list and texts are read. The first test walks from the home screen and clears the cache; the
 * second builds the cache screen directly to check the listed count and the total.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {

	/** Installs an app whose cache holds the given bytes, as Robolectric's package manager reports. */
	public static void installWithCache(String packageName, long cacheSize) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// FLAG_INSTALLED marks the package as present; the second test clears it to model an app
		// uninstalled with its data kept.
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addPackage(info, stats);
	}

	/** Clicks a view and starts the activity it opens. */
	public static Activity open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		return (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	/**
	 * A raw Class lets buildActivity take any activity type; a missing class fails the test as an
	 * AssertionError instead of forcing callers to handle a checked exception.
	 */
	private static Class classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listsAppsWithCacheAndClearsThem() {
		IMConfigStore.putBoolean(RuntimeEnvironment.getApplication(), EnumIMConfig.ShowFirstPage, false);
		// 3 MiB of cache against 0: only the first app should be listed, and the text after
		// clearing should mention 3.
		installWithCache("com.example.cached", 3 * 1024 * 1024);
		installWithCache("com.example.clean", 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both hops go through open, so each screen is started by the intent its click actually
		// produced.
		Activity speed = open(main, R.id.phone_speed);
		CacheActivity cache = (CacheActivity) open(speed, R.id.speed_clear_rubbish_title);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) cache.findViewById(R.id.cache_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.cached", ((CacheItem) list.getAdapter().getItem(0)).getPackageName());

		cache.findViewById(R.id.cache_bottom_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(((TextView) cache.findViewById(R.id.cache_empty)).getText().toString().contains("3"));

		// a new scan finds no cache left
		CacheActivity again = Robolectric.buildActivity(CacheActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, again.findViewById(R.id.cache_empty).getVisibility());
	}

	@Test
	public void scanEndsWithTheLastReplyFromAnUninstalledAppAndTotalsPast2GiB() {
		// Two apps of 1.5 GiB make 3 × 1024³ = 3221225472 bytes, which is past Integer.MAX_VALUE
		// (2147483647), so the total must be summed in a long to read 3.00 GB.
		installWithCache("com.example.big", 1536L * 1024 * 1024);
		installWithCache("com.example.bigger", 1536L * 1024 * 1024);
		// uninstalled with its data kept: still listed by the scan, and its reply comes last
		installWithCache("com.example.kept", 4096);
		// Clearing the flags after addPackage changes the stored PackageInfo in place, so the
		// package manager still knows the kept app but does not mark it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.example.kept").applicationInfo.flags = 0;

		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the two large apps are listed, yet the bottom text must still be filled in, which
		// needs the scan to finish on the kept app's last reply.
		assertEquals(2, ((ListView) cache.findViewById(R.id.cache_list)).getAdapter().getCount());
		assertEquals("2 apps hold 3.00 GB of cache.",
				((TextView) cache.findViewById(R.id.cache_bottom_text)).getText().toString());
	}
}
