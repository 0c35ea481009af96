/*
 * Drives ShowShareListActivity end to end with one share target installed and checks the message
 * that target receives. share passes the virus and malware names as the viruslist and malwarelists
 * extras, confirms the first dialog, picks the only entry of the target list in the second dialog
 * and returns the EXTRA_TEXT of the intent sent to that package. The two tests use different
 * target packages and expect differently formatted messages.
 */
package com.jallaren.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShowShareListActivityTest {

	/**
	 * Unlike installApp in PrivacyMainActivityTest, this registers no activity or launcher filter.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Shares the lists with the only share app installed; returns the text that app gets. */
	private static String share(String packageName, String[] viruses, String[] malware) {
		install(packageName);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ShowShareListActivity.class)
				.putStringArrayListExtra("viruslist", new ArrayList<String>(Arrays.asList(viruses)))
				.putStringArrayListExtra("malwarelists", new ArrayList<String>(Arrays.asList(malware)));
		ShowShareListActivity activity = Robolectric.buildActivity(ShowShareListActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted, so the target dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog targets = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) targets.findViewById(R.id.update_chooser_list);
		// Exactly one entry: the package installed at the start of this call.
		assertEquals(1, list.getAdapter().getCount());
		// Clicks position 0 with no view and id 0.
		list.performItemClick(null, 0, 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(packageName, sent.getComponent().getPackageName());
		assertTrue(activity.isFinishing());
		// Removed again so a second share call in the same test still sees a single target.
		shadowOf(app.getPackageManager()).removePackage(packageName);
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharesTheVirusListToTheChosenApp() {
		String text = share("com.twitter.android", new String[] { "EICAR-Test", "Trojan.X" }, new String[0]);
		assertTrue(text, text.startsWith("@Security found the virus #Trojan.X on my phone: Trojan.X was removed."));
		assertTrue(text, text.endsWith(" #Security"));
	}

	@Test
	public void mailGetsQuotedNamesAndTheMalware() {
		String text = share("com.google.android.gm", new String[] { "Foo" }, new String[] { "Bar" });
		assertTrue(text, text.contains("found the virus \"Foo\" on my phone"));
		assertTrue(text, text.contains(", and found the malware \"Bar\" on my phone"));
	}
}
