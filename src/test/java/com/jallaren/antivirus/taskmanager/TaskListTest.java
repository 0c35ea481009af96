package com.jallaren.antivirus.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.applist.StartupGuide;
import com.jallaren.antivirus.phoneaccelerate.sysclean.CacheActivityTest;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

	/** Installs the apps and lets each run one process (pids from 1001, uids from 10001). */
	public static void runApps(String... packageNames) {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList processes = new ArrayList();
		for (int i = 0; i < packageNames.length; i++) {
			CacheActivityTest.installWithCache(packageNames[i], 0);
			RunningAppProcessInfo process = new RunningAppProcessInfo(packageNames[i], 1001 + i, new String[] { packageNames[i] });
			process.uid = 10001 + i;
			processes.add(process);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	static String backgroundKilled() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
	}

	/** Lets background work and the main looper run until the condition holds or 10 s pass. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.call());
	}

	@Test
	public void killsTickedAppAndKeepsNeverKillApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		runApps("com.example.game", "com.example.keep");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.phone_speed).performClick();
		Intent toSpeed = shadowOf(main).getNextStartedActivity();
		android.app.Activity speed = Robolectric.buildActivity(
				com.jallaren.antivirus.phoneaccelerate.SpeedUpActivity.class, toSpeed).setup().get();
		speed.findViewById(R.id.speed_phone_accelerate_title).performClick();
		final TaskList tasks = Robolectric.buildActivity(TaskList.class, shadowOf(speed).getNextStartedActivity()).setup().get();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() { return tasks.adapter.getCount() == 2; }
		});
		ListView list = tasks.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// both may be killed: both are ticked; untick "keep" to put it on the never-kill list
		assertTrue(tasks.adapter.getItemAt(0).selected && tasks.adapter.getItemAt(1).selected);
		int keep = "com.example.keep".equals(tasks.adapter.getItemAt(0).packageName) ? 0 : 1;
		list.getChildAt(keep).findViewById(R.id.checkbox).performClick();
		assertTrue(StartupGuide.isProtected(app, "com.example.keep"));

		tasks.findViewById(R.id.button_bar).performClick();
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() { return !tasks.cleaning; }
		});
		assertEquals("com.example.game", backgroundKilled());
		assertEquals(1, tasks.adapter.getCount());
		assertEquals("com.example.keep", tasks.adapter.getItemAt(0).packageName);
	}
}
