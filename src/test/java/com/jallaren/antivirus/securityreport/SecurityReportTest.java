/*
 * Checks the one-key security report and the score it keeps. The full check runs on a device set
 * up with a running app, an app with cache, a virus file and the monitor off; the report then
 * solves the problems, and the score is kept afterwards. Other tests cover the manager's score
 * from item levels and its sorting. waitForStatus polls the shared SecurityReportManager's status
 * while advancing the main looper. The manager is a singleton, so the unit tests set their own
 * items and reset them to an empty list at the end.
 */
package com.jallaren.antivirus.securityreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.phoneaccelerate.sysclean.CacheActivityTest;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;
import com.jallaren.antivirus.securityreport.SecurityReportManager.Security_report_status;
import com.jallaren.antivirus.taskmanager.TaskListTest;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.ProductUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SecurityReportTest {

	static void waitForStatus(SecurityReportActivity report, Security_report_status status) throws InterruptedException {
		// Up to 600 rounds, each 50 ms of real time and 100 ms of looper time, so at most about 30
		// s of real waiting and a minute on the looper clock.
		for (int i = 0; i < 600 && report.reportManager.getStatus() != status; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(status, report.reportManager.getStatus());
	}

	@Test
	public void checksScoresAndSolves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false);
		// Starting from a stored score of 100 makes any problem that is found lower it.
		ProductUtil.setSecurityScore(app, 100);
		// A running app and an app with 2 MiB of cache give the check more to find.
		TaskListTest.runApps("com.example.game");
		CacheActivityTest.installWithCache("com.example.cached", 2 * 1024 * 1024);
		FileWriter virus = new FileWriter(new File(Environment.getExternalStorageDirectory(), "eicar.com"));
		virus.write("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*");
		virus.close();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.onekey_check).performClick();
		SecurityReportActivity report = Robolectric.buildActivity(SecurityReportActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitForStatus(report, Security_report_status.CHECKFINISH);
		int checked = report.score;
		assertTrue("score " + checked, checked < 100);
		assertEquals(Report_result_level.DANGER, report.reportManager.findItem(0).getCurrentLevel());
		// with danger left, Back asks before leaving
		report.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.popup_cancel).performClick();
		// Cancel closes the dialog and keeps the report open.
		assertFalse(ask.isShowing() || report.isFinishing());

		report.actionButton.performClick();
		waitForStatus(report, Security_report_status.SOLVEFINISH);
		// Solving turns the monitor setting on and raises the score above the checked one.
		assertTrue(IMConfigStore.getBoolean(app, EnumIMConfig.IsRunMonitor, false));
		assertTrue("solved " + report.score + " > " + checked, report.score > checked);

		report.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(report.isFinishing());
		// Leaving stores the final score.
		assertEquals(report.score, ProductUtil.getSecurityScore(app));
	}

	@Test
	public void scoreLosesPenaltiesOfOpenItemsDownToFive() {
		SecurityReportActivity report = Robolectric.buildActivity(SecurityReportActivity.class).create().get();
		BaseReport monitor = new MonitorReportItem(report, null, report);
		BaseReport cache = new GarbageCacheReport(report, null, report);
		BaseReport services = new OptimizationItem(report, null, report);
		BaseReport memory = new CleanupReportItem(report, null, report);
		ArrayList items = new ArrayList(Arrays.asList(monitor, cache, services, memory));
		SecurityReportManager manager = SecurityReportManager.getInstance();
		manager.setItems(items);
		monitor.setLevel(Report_result_level.DANGER);
		cache.setLevel(Report_result_level.OPTIMIZATION);
		services.setLevel(Report_result_level.OPTIMIZED);
		memory.setLevel(Report_result_level.SECURITY);
		// DANGER costs 50 and the cache at OPTIMIZATION costs 10, while OPTIMIZED and SECURITY
		// cost nothing: 100 - 50 - 10 = 40.
		assertEquals(100 - 50 - 10, manager.computeScore());
		services.setLevel(Report_result_level.OPTIMIZATION);
		memory.setLevel(Report_result_level.OPTIMIZATION);
		// With three items at OPTIMIZATION and one at DANGER, the score stops at 5, the lowest it
		// is expected to reach.
		assertEquals(5, manager.computeScore());
		// Empties the singleton's items so later tests don't see these.
		manager.setItems(new ArrayList());
	}

	@Test
	public void checkListSortsTheSameWhateverOrderItsItemsCameIn() {
		SecurityReportActivity report = Robolectric.buildActivity(SecurityReportActivity.class).create().get();
		BaseReport monitor = new MonitorReportItem(report, null, report);
		BaseReport memory = new CleanupReportItem(report, null, report);
		monitor.setLevel(Report_result_level.DANGER);
		memory.setLevel(Report_result_level.OPTIMIZATION);
		SecurityReportManager manager = SecurityReportManager.getInstance();
		// Sorting is checked with the manager in its CHECKING state.
		manager.setStatus(Security_report_status.CHECKING);
		manager.setItems(new ArrayList(Arrays.asList(monitor, memory)));
		ArrayList sorted = manager.getSortedItems();
		manager.setItems(new ArrayList(Arrays.asList(memory, monitor)));
		// Both input orders must give the same sorted list.
		assertEquals(sorted, manager.getSortedItems());
		manager.setItems(new ArrayList());
	}
}
