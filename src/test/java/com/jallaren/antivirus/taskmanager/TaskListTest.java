package com.jallaren.antivirus.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.applist.AppListStore;
import com.jallaren.antivirus.phoneaccelerate.sysclean.CacheActivityTest;
import com.jallaren.antivirus.services.ProcessHelper;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.antivirus.util.FilterItem;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	/** ProcessHelper keeps the pids it killed for the whole run, so every test gets new ones. */
	private static int nextPid = 1001;

	/** Installs the apps and lets each run one process. */
	public static void runApps(String... packageNames) {
		ArrayList processes = new ArrayList();
		for (int i = 0; i < packageNames.length; i++) {
			CacheActivityTest.installWithCache(packageNames[i], 0);
			RunningAppProcessInfo process = new RunningAppProcessInfo(packageNames[i], nextPid++, new String[] { packageNames[i] });
			process.uid = 10001 + i;
			processes.add(process);
		}
		shadowOf(activityManager()).setProcesses(processes);
	}

	private static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static String running() {
		String names = "";
		List list = ProcessHelper.getProcesses(RuntimeEnvironment.getApplication(), new FilterItem());
		for (int i = 0; i < list.size(); i++) {
			names += ((AppProcessInfo) list.get(i)).packageName + " ";
		}
		return names.trim();
	}

	@Test
	public void killsTickedAppAndKeepsUntickedOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		runApps("com.example.game", "com.example.keep");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TaskList tasks = (TaskList) CacheActivityTest.open(
				CacheActivityTest.open(main, R.id.phone_speed), R.id.speed_phone_accelerate_title);
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() { return tasks.adapter.getCount() == 2; }
		}));
		// both may be killed, so both are ticked; a tap puts "keep" on the never-kill list
		assertTrue(tasks.adapter.getItemAt(0).selected && tasks.adapter.getItemAt(1).selected);
		ListView list = tasks.getListView();
		int keep = "com.example.keep".equals(tasks.adapter.getItemAt(0).packageName) ? 0 : 1;
		list.getChildAt(keep).findViewById(R.id.checkbox).performClick();
		assertTrue(AppListStore.isInBlacklist(app, "com.example.keep"));

		tasks.findViewById(R.id.button_bar).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() { return !tasks.cleaning; }
		}));
		assertEquals("com.example.game", shadowOf(activityManager()).getBackgroundPackage());
		assertEquals(1, tasks.adapter.getCount());
		assertEquals("com.example.keep", running());
	}

	@Test
	public void oneShotCleanSparesNeverKillAppsAndLaunchers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		runApps("com.example.game", "com.example.keep", "com.example.home");
		AppListStore.addToBlacklist(app, "com.example.keep");
		AppListStore.removeFromWhitelist(app, "com.example.home");
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.name = "Home";
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.applicationInfo = app.getPackageManager().getApplicationInfo("com.example.home", 0);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

		Intent oneShot = new Intent(app, DialogActivity.class).putExtra("com.jallaren.mobileguard.dialog_task", 1);
		final DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, oneShot).setup().get();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() { return dialog.isFinishing(); }
		}));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 apps closed"));
		assertEquals("com.example.keep com.example.home", running());
	}
}
