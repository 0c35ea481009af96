/*
 * Robolectric tests for finance-app protection: ProtectionManager stores one entry per package
 * with several numeric fields, the main screen shows a count per group, and the add and delete
 * screens change entries. Every test starts with the protection setting on. Some screens fill
 * their lists asynchronously, so TestServer.waitFor polls a condition before a list is read. The
 * cloud test runs a TestServer and reads back what it received. The last test drives MainService,
 * whose TopActivityMonitor polls the shadow ActivityManager's processes and reacts when a
 * protected app's process turns foreground.
 */
package com.jallaren.antivirus.protection;

import static com.jallaren.antivirus.PrivacyMainActivityTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.bean.AppItem;
import com.jallaren.antivirus.cloud.model.bean.SoftwareItem;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.scan.ui.MonitorVirusTip;
import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.services.TopActivityMonitor;
import com.jallaren.antivirus.services.TopAppListener;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ProtectionMainActivityTest {

	private Application app;

	@Before
	public void protectionOn() {
		app = RuntimeEnvironment.getApplication();
		// Switched on before each test, ahead of any activity being built.
		NQSPFManager.getInstance(app).settingTagPrefs.putBoolean(EnumSettingTag.finance_account_protection, true);
	}

	/**
	 * Reads the first group's title, whose trailing "(n)" is the number of apps it holds.
	 */
	private static String group1(ProtectionMainActivity main) {
		return ((TextView) main.findViewById(R.id.footUninstall1).findViewById(R.id.pprbTextViewRBName))
				.getText().toString();
	}

	@Test
	public void addedAppJoinsItsGroupSurvivesRestartAndLeavesWhenRemoved() throws Exception {
		installApp("com.example.bank");
		ProtectionMainActivity main = Robolectric.buildActivity(ProtectionMainActivity.class).setup().get();
		// The title doubles as the failure message, so a failed check shows the text that was
		// actually found.
		assertTrue(group1(main), group1(main).endsWith("(0)"));

		// the add tile of the first group opens the add screen; ticking the app protects it
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.footUninstall1).findViewById(R.id.pprbLayout);
		((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
		Intent toAdd = shadowOf(main).getNextStartedActivity();
		// The second test passes the same value when it opens the add screen directly.
		assertEquals(100, toAdd.getIntExtra("contenttag", 0));
		final ProtectionAddActivity add = Robolectric.buildActivity(ProtectionAddActivity.class, toAdd).setup().get();
		final ListView list = (ListView) add.findViewById(R.id.mfkcListView);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the row is the step that protects the app.
		list.getAdapter().getView(0, null, list).findViewById(R.id.virus_list_item_layout).performClick();
		add.finish();

		// a restarted main screen shows it; its tile launches the app
		main = Robolectric.buildActivity(ProtectionMainActivity.class).setup().get();
		assertTrue(group1(main), group1(main).endsWith("(1)"));
		rows = (LinearLayout) main.findViewById(R.id.footUninstall1).findViewById(R.id.pprbLayout);
		((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
		// With one app protected, the first tile launches that app instead of opening the add
		// screen.
		assertEquals("com.example.bank", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		// the menu opens the remove screen; its first page lists the app; removing it asks first
		main.findViewById(R.id.mfkcImageViewLeftAction).performClick();
		((ListView) main.popup.getContentView()).performItemClick(null, 0, 0);
		assertEquals(ProtectionDeleteActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// its first page (the host cannot embed activities through LocalActivityManager)
		Intent firstPage = new Intent(app, ProtectionDeleteListActivity.class).putExtra("index_flag", 0);
		ProtectionDeleteListActivity page = Robolectric.buildActivity(ProtectionDeleteListActivity.class, firstPage).setup().get();
		ListView protectedList = (ListView) page.findViewById(R.id.pdllListView);
		assertEquals(1, protectedList.getAdapter().getCount());
		View row = protectedList.getAdapter().getView(0, null, protectedList);
		assertEquals("com.example.bank", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.findViewById(R.id.iv_action).performClick();
		// Removal waits for the confirmation dialog; the list empties only after popup_ok is
		// clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok).performClick();
		assertEquals(0, protectedList.getAdapter().getCount());

		main = Robolectric.buildActivity(ProtectionMainActivity.class).setup().get();
		assertTrue(group1(main), group1(main).endsWith("(0)"));
	}

	@Test
	public void groupsListInstalledAppsButNotThoseTheUserRemoved() throws Exception {
		installApp("com.example.pay");
		installApp("com.example.shop");
		ProtectionManager store = ProtectionManager.getInstance(app);
		store.saveEntry("com.example.pay", 1, 0, 0, 0); // listed for the group, not yet marked installed
		store.saveEntry("com.example.gone", 1, 0, 1, 0); // listed, no longer installed
		store.saveEntry("com.example.shop", 1, 2, 1, 0); // removed by the user
		// Reconciles the stored entries with the installed packages: pay is kept, gone is not
		// installed and shop was removed, which leaves only pay for group 1.
		ProtectionDataManager.updateInstalledApps(app);
		List entries = store.getInstalledEntries(1);
		assertEquals(1, entries.size());
		assertEquals("com.example.pay", ((AppEntry) entries.get(0)).packageName);

		// the add screen offers the removed app again, not the protected one
		Intent toAdd = new Intent(app, ProtectionAddActivity.class).putExtra("contenttag", 100);
		ProtectionAddActivity add = Robolectric.buildActivity(ProtectionAddActivity.class, toAdd).setup().get();
		final ListView list = (ListView) add.findViewById(R.id.mfkcListView);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.shop", ((AppItem) list.getAdapter().getItem(0)).getPackageName());
	}

	@Test
	public void cloudListThatCannotBeWrittenKeepsTheListedApps() {
		String file = app.getFilesDir() + "/PSoftwarelib.xml";
		SoftwareItem mail = new SoftwareItem();
		mail.setPkgName("com.example.mail");
		mail.setClassName("com.example.mail.Main");
		// The first list, with version "1", stores mail so that queryEntry finds it.
		ProtectionDataManager.saveAndSync(app, Collections.singletonList(mail), "1", file, "PSoftwarelib");
		assertNotNull(ProtectionManager.getInstance(app).queryEntry("com.example.mail", 2));

		// the next list has a row without its class
		SoftwareItem chat = new SoftwareItem();
		chat.setPkgName("com.example.chat");
		// A second list whose row lacks a class name must not wipe out the entry already stored
		// for mail.
		ProtectionDataManager.saveAndSync(app, Collections.singletonList(chat), "2", file, "PSoftwarelib");
		assertNotNull(ProtectionManager.getInstance(app).queryEntry("com.example.mail", 2));
	}

	@Test
	public void leavingTheScreenReportsProtectedAppsToTheCloud() throws Exception {
		installApp("com.example.broker");
		final ProtectionManager store = ProtectionManager.getInstance(app);
		// Clearing earlier pending flags means the count below can reach zero only by reporting
		// this entry.
		store.clearNeedReport();
		// This entry, saved with a final 1, is the one expected to reach the server.
		store.saveEntry("com.example.broker", 1, 1, 1, 1);
		try {
			TestServer.start();
			// Pausing and stopping the screen is what sends the report; the wait below lasts until
			// the pending count drains.
			Robolectric.buildActivity(ProtectionMainActivity.class).setup().pause().stop();
			assertTrue(TestServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return store.countNeedReport() == 0;
				}
			}));
			// The server must have received exactly the one protected package.
			assertEquals(Collections.singletonList("com.example.broker"), TestServer.start().cloudApps(32));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running for
			// later tests.
			TestServer.stop();
		}
	}

	@Test
	public void protectedAppComingToTheFrontShowsTheTip() throws Exception {
		// singletons that an earlier test's service left polling that test's application
		TopActivityMonitor left = ReflectionHelpers.getStaticField(TopActivityMonitor.class, "instance");
		if (left != null) {
			left.pause();
		}
		// Clearing both singletons lets the service create fresh ones that are bound to this
		// test's application.
		ReflectionHelpers.setStaticField(TopActivityMonitor.class, "instance", null);
		ReflectionHelpers.setStaticField(ProtectionController.class, "instance", null);
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		NQSPFManager.getInstance(app).settingTagPrefs.putBoolean(EnumSettingTag.finance_account_protection_tip, true);
		installApp("com.example.wallet");
		ProtectionManager.getInstance(app).saveEntry("com.example.wallet", 1, 1, 1, 0);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		// the wallet, another app and two apps that a scan found infected run in the background
		String[] names = { "com.example.wallet", "com.example.notes", "com.example.bad1", "com.example.bad2" };
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < names.length; i++) {
			installApp(names[i]);
			// Each process gets a distinct pid 4321+i and uid 10001+i, for example 4321 and 10001
			// for the wallet and 4324 and 10004 for bad2.
			RunningAppProcessInfo process = new RunningAppProcessInfo(names[i], 4321 + i, new String[] { names[i] });
			process.uid = 10001 + i;
			process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			processes.add(process);
			// Indexes 2 and 3 are saved as virus results, so the alert should count 2.
			if (i >= 2) {
				ResultItem found = new ResultItem();
				found.packageName = names[i];
				found.virusName = "Test.Virus";
				found.type = VirusItem.VIRUS_PACKAGE;
				VirusResultStore.saveItem(app, found);
			}
		}
		// Later steps change importance on these same RunningAppProcessInfo objects instead of
		// setting a new list.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		// Only create() is run; the test relies on it alone to start the monitoring, and
		// service.destroy() at the end stops it.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();

		// a listener that leaves as it hears of an app coming to the front does not end the poll;
		// the process list stays as it is, since the service's poll could read it half replaced
		final TopActivityMonitor monitor = TopActivityMonitor.getInstance(app);
		final AtomicBoolean heard = new AtomicBoolean();
		// The listener removes itself inside its own callback, which checks that the monitor copes
		// with removal during notification and keeps polling.
		monitor.addListener(new TopAppListener() {
			public void onTopAppChanged(String packageName) {
				monitor.removeListener(this);
				heard.set(true);
			}

			public int getPriority() {
				return 0;
			}
		});
		// notes coming to the front is the first change, and the self-removing listener hears it.
		processes.get(1).importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.get();
			}
		}));

		// the wallet comes to the front: the tip, and the infected apps that run are named
		processes.get(0).importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		// The tip's text view, found inside the latest toast, must hold the account_notify string.
		TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.user_prot_tv);
		assertEquals(app.getString(R.string.account_notify), tip.getText().toString());
		// A one-element array lets the anonymous Callable pass the captured intent back out.
		final Intent[] alert = new Intent[1];
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				alert[0] = shadowOf(app).getNextStartedActivity();
				return alert[0] != null;
			}
		}));
		assertEquals(MonitorVirusTip.class.getName(), alert[0].getComponent().getClassName());
		// bad1 and bad2 are the running infected apps, so virusCount is 2; notes is clean and the
		// wallet is the protected app.
		assertEquals(2, alert[0].getIntExtra("virusCount", 0));
		// Destroying the service stops its polling, which the start of this test would otherwise
		// have to undo for later tests.
		service.destroy();
	}
}
