/*
 * Verifies that the privacy tile on the main screen opens PrivacyMainActivity and that its three
 * layouts open the protection, anti-eavesdrop and privacy report screens. installApp is public so
 * other tests can register a fake user app with Robolectric's package manager, complete with a
 * launcher activity.
 */
package com.jallaren.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.jallaren.antivirus.antieavesdrop.view.activity.AntiEavesdropMainActivity;
import com.jallaren.antivirus.privatesoft.PrivacyReport;
import com.jallaren.antivirus.protection.ProtectionMainActivity;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PrivacyMainActivityTest {

	/** Installs a launchable user app (label = package name) that requests the permissions. */
	public static void installApp(String packageName, String... permissions) throws Exception {
		// Robolectric's shadow package manager; the package stays installed until the test ends.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		// Only the path is set; no file is created there.
		info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
		pm.installPackage(info);
		// The launcher activity is named after the package, so "p" gets "p.Main".
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		// The MAIN/LAUNCHER filter makes the activity answer launcher queries, as a launchable app
		// does.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Takes and removes the next started intent; with none started it throws NullPointerException.
	 */
	private static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void privacyTileOpensTheThreePrivacyScreens() {
		// Turning ShowFirstPage off keeps MainActivity from starting the guide, so the next
		// started activity is the privacy one.
		IMConfigStore.putBoolean(RuntimeEnvironment.getApplication(), EnumIMConfig.ShowFirstPage, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.privacy).performClick();
		Intent toPrivacy = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivacyMainActivity.class.getName(), toPrivacy.getComponent().getClassName());

		PrivacyMainActivity privacy = Robolectric.buildActivity(PrivacyMainActivity.class, toPrivacy).setup().get();
		// Each click is checked at once, since started consumes intents in the order they were
		// started.
		privacy.findViewById(R.id.privacy_protection_layout).performClick();
		assertEquals(ProtectionMainActivity.class.getName(), started(privacy));
		privacy.findViewById(R.id.anti_eavesdrop_layout).performClick();
		assertEquals(AntiEavesdropMainActivity.class.getName(), started(privacy));
		privacy.findViewById(R.id.privacy_report_layout).performClick();
		assertEquals(PrivacyReport.class.getName(), started(privacy));
	}
}
