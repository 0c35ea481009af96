/*
 * Robolectric test of the privacy report screen, which counts installed apps by the permissions
 * they request under SMS, location and contacts tabs. installApp, from PrivacyMainActivityTest,
 * installs each package with the given permissions. The chat app requests one of each kind, so it
 * counts in all three tabs, and calc requests none. Clicking a tab moves the ViewPager to that
 * page, and a row's uninstall button starts ACTION_DELETE for its package.
 */
package com.jallaren.antivirus.privatesoft;

import static com.jallaren.antivirus.PrivacyMainActivityTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyReportTest {

	@Test
	public void tabsCountAppsBySmsLocationAndContactsAndUninstallFromTheList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// READ_SMS and RECEIVE_SMS both count as SMS, and fine and coarse location both count as
		// location, which gives (2), (2) and (1) in the tab titles.
		installApp("com.example.sms", Manifest.permission.READ_SMS);
		installApp("com.example.maps", Manifest.permission.ACCESS_FINE_LOCATION);
		installApp("com.example.chat", Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		installApp("com.example.calc");
		PrivacyReport report = Robolectric.buildActivity(PrivacyReport.class).setup().get();
		String sms = app.getString(R.string.privacy_tab_title_visit_sms);
		assertEquals(sms + "(2)", ((TextView) report.findViewById(R.id.menuTab0)).getText().toString());
		assertEquals(app.getString(R.string.privacy_tab_title_visit_location) + "(2)",
				((TextView) report.findViewById(R.id.menuTab1)).getText().toString());
		assertEquals(app.getString(R.string.privacy_tab_title_mobile_visit_directories) + "(1)",
				((TextView) report.findViewById(R.id.menuTab2)).getText().toString());

		report.findViewById(R.id.menuTab2).performClick();
		ViewPager pager = (ViewPager) report.findViewById(R.id.mViewPager);
		assertEquals(2, pager.getCurrentItem());
		// The pager's third child is read as the contacts page, the one the click on tab 2
		// selected.
		ListView contacts = (ListView) pager.getChildAt(2).findViewById(R.id.privacy_report_listview);
		assertEquals(1, contacts.getAdapter().getCount());
		// getView builds a fresh row for the only item, and its uninstall button is clicked
		// directly.
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.uninstall_app).performClick();
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The package name is read from the scheme-specific part of the intent's data URI.
		assertEquals("com.example.chat", uninstall.getData().getSchemeSpecificPart());
	}
}
