package com.jallaren.antivirus.securityreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.phoneaccelerate.sysclean.CacheActivityTest;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;
import com.jallaren.antivirus.securityreport.SecurityReportManager.Seucrity_report_stauts;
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

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SecurityReportTest {

	static void waitForStatus(SecurityReportActivity report, Seucrity_report_stauts status) throws InterruptedException {
		for (int i = 0; i < 600 && report.reportManager.getStatus() != status; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		for (Object o : report.reportManager.items) { BaseReport r = (BaseReport) o; System.out.println("DBG item " + r.getReportId() + " " + r.getLevel2() + " running " + r.isRunning()); }
		assertEquals(status, report.reportManager.getStatus());
	}

	@Test
	public void checksScoresAndSolves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false);
		ProductUtil.setSecurityScore(app, 100);
		TaskListTest.runApps("com.example.game");
		CacheActivityTest.installWithCache("com.example.cached", 2 * 1024 * 1024);
		FileWriter virus = new FileWriter(new File(Environment.getExternalStorageDirectory(), "eicar.com"));
		virus.write("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*");
		virus.close();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.onekey_check).performClick();
		SecurityReportActivity report = Robolectric.buildActivity(SecurityReportActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitForStatus(report, Seucrity_report_stauts.CHECKFINISH);
		int checked = report.score;
		assertTrue("score " + checked, checked < 100);
		assertEquals(Report_result_level.DANGER, report.reportManager.findItem(0).getLevel2());

		report.actionButton.performClick();
		waitForStatus(report, Seucrity_report_stauts.SOLVEFINISH);
		assertTrue(IMConfigStore.getBoolean(app, EnumIMConfig.IsRunMonitor, false));
		assertTrue("solved " + report.score + " > " + checked, report.score > checked);

		report.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(report.isFinishing());
		assertEquals(report.score, ProductUtil.getSecurityScore(app));
	}
}
