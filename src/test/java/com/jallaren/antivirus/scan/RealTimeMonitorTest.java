/*
 * Drives the real-time monitor through MainService: the watcher of the download folder, the
 * monitor's start and stop by its setting and by command 4, the install scan of command 7, pruning
 * by command 15, and the background scan that opens CloudMonitorVirusTip. setUp resets state
 * shared between tests (the static virus list, any running monitor, started services) before
 * creating one service, and tearDown stops the monitor and the top-app monitor. Helpers reach the
 * active DirectoryWatcher through private fields, poll the main looper for started activities, and
 * install fake packages whose source is a given file.
 */
package com.jallaren.antivirus.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.Button;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.cloud.view.CloudMonitorVirusTip;
import com.jallaren.antivirus.scan.ui.MonitorVirusTip;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.services.TopActivityMonitor;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.ProductUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RealTimeMonitorTest {

	Application app;
	File download;
	/**
	 * Created once per test in setUp; commands reach it directly through command.
	 */
	MainService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, true);
		// The list is static, so entries left by an earlier test would break the size checks
		// below.
		MainService.realTimeViruses.clear();
		download = new File(ScanCommon.downloadDirAlt);
		download.mkdirs();
		ProductUtil.saveBgScanApks(app, "");
		// a service of an earlier test may have left its monitor running (the setting is on by default)
		MonitorHandler.handleRealTimeMonitorCommand(app, MonitorHandler.COMMAND_STOP, false);
		service = Robolectric.buildService(MainService.class).create().get();
		// Creating the service can start other services; clearing them makes getNextStartedService
		// return only what a test causes.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		MonitorHandler.handleRealTimeMonitorCommand(app, MonitorHandler.COMMAND_STOP, false);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false);
		// the services' top-app monitor must not outlive this test's application
		TopActivityMonitor.getInstance(app).stop();
	}

	void command(Intent intent) {
		// Calls onStartCommand on the one created service with flags 0 and start id 1, so the
		// command's handling begins on the test thread rather than through the framework's start
		// queue.
		service.onStartCommand(intent, 0, 1);
	}

	/**
	 * Reads a private field by reflection; an owner of null reads a static field, as for
	 * mSwiManager.
	 */
	static Object field(Class type, String name, Object owner) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The running monitor's watcher of the folder, once its observers are started. */
	DirectoryWatcher watcher(String path) throws Exception {
		Object swi = field(MonitorHandler.class, "mSwiManager", null);
		for (DirectoryWatcher w : (DirectoryWatcher[]) field(SWIManager.class, "fileObservers", swi)) {
			// Null slots in the observers array are skipped, and the watcher is matched on its
			// root path.
			if (w != null && path.equals(field(DirectoryWatcher.class, "rootPath", w))) {
				// Waits up to 100 × 20 ms, about two seconds, for the watcher to start its
				// sub-observers, then 200 ms more so they are listening before a test writes. A
				// path with no watcher returns null.
				for (int i = 0; i < 100 && (w.watchers == null || w.watchers.isEmpty()); i++) {
					Thread.sleep(20);
				}
				Thread.sleep(200);
				return w;
			}
		}
		return null;
	}

	/** Writes a file into the folder; Robolectric reports CREATE/MODIFY only, so the close is given here. */
	static void write(DirectoryWatcher w, File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		// the watcher's own CREATE/MODIFY come first, as the kernel's do
		Thread.sleep(500);
		((SubDirectoryObserver) w.watchers.get(0)).onEvent(FileObserver.CLOSE_WRITE, file.getName());
	}

	static Intent nextActivity(Application app, int millis) throws InterruptedException {
		Intent intent = null;
		// Polls millis / 50 times, so 5000 gives 100 rounds of 50 ms; each round runs the main
		// looper so posted activity starts take place. Returns null if nothing started in that
		// time.
		for (int i = 0; i < millis / 50 && intent == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}

	public static PackageInfo install(Context context, String name, File apk) {
		PackageInfo app = new PackageInfo();
		app.packageName = name;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = name;
		// Both source paths point at the given file, so a scan of the package reads that file.
		app.applicationInfo.sourceDir = apk.getPath();
		app.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(app);
		return app;
	}

	int receivers(String action) {
		// Counts registered receivers that match the action with package data: the monitor's
		// package receiver makes it 1, and its absence makes it 0.
		return shadowOf(app).getReceiversForIntent(new Intent(action, Uri.parse("package:a.b"))).size();
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static void clickOk() {
		// Taps OK on the most recent dialog, which the tip screens show as their content.
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok).performClick();
	}

	@Test
	public void plantedFileInWatchedFolderRaisesAlertAndDeleteRemovesIt() throws Exception {
		// The watcher is fetched before writing, so its sub-observers already listen when the file
		// appears.
		DirectoryWatcher w = watcher(download.getPath());
		File planted = new File(download, "eicar.com");
		write(w, planted, ScanEngineTest.EICAR);
		write(w, new File(download, "clean.txt"), "nothing here");
		// Advances the main looper ten seconds so the quiet wait after the last write runs out and
		// the scans proceed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		Intent alert = nextActivity(app, 5000);
		assertEquals(MonitorVirusTip.class.getName(), alert.getComponent().getClassName());
		assertEquals("EICAR-Test-File", alert.getStringExtra("virusName"));
		Thread.sleep(300);
		assertNull("the clean file raises nothing", shadowOf(app).getNextStartedActivity());

		Activity tip = Robolectric.buildActivity(MonitorVirusTip.class, alert).setup().get();
		assertEquals(app.getString(R.string.delete),
				((Button) ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok)).getText().toString());
		// OK is labelled Delete here; pressing it removes the planted file and finishes the tip.
		clickOk();
		assertFalse(planted.exists());
		assertTrue(tip.isFinishing());
	}

	@Test
	public void writtenFileIsScannedAfterTenQuietSeconds() throws Exception {
		DirectoryWatcher w = watcher(download.getPath());
		File planted = new File(download, "late.com");
		write(w, planted, ScanEngineTest.EICAR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// written again: the wait starts over
		w.onEvent(FileObserver.MODIFY, planted.getPath());
		write(w, planted, ScanEngineTest.EICAR);
		// Nine more seconds makes eighteen since the first write but only nine since the second,
		// so no alert may appear in the 2.6 s poll that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(nextActivity(app, 2600));
		// One more second makes ten since the last write, and the alert for that file's full path
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(planted.getPath(), nextActivity(app, 5000).getStringExtra("fullPath"));
	}

	@Test
	public void monitorFollowsItsSettingAndCommandFour() throws Exception {
		// the service started by command 1 shows that the monitor runs
		Robolectric.buildService(MainService.class, MainService.createCommandIntent(app, 1)).create().startCommand(0, 1);
		Notification running = notification(1);
		assertEquals(app.getString(R.string.notify_realtime_running), shadowOf(running).getContentText());
		// long after the start, two commands 1 in quick succession show it again
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Thread.sleep(600);
		command(MainService.createCommandIntent(app, 1));
		command(MainService.createCommandIntent(app, 1));
		assertEquals(app.getString(R.string.notify_realtime_running), shadowOf(notification(1)).getContentText());

		assertEquals(1, receivers(Intent.ACTION_PACKAGE_ADDED));
		// Command 4 with COMMAND_STOP unregisters the package receiver; command 4 without the
		// parameter registers it again.
		Intent off = MainService.createCommandIntent(app, 4).putExtra(MonitorHandler.COMMAND_PARAMETER, MonitorHandler.COMMAND_STOP);
		command(off);
		assertEquals(0, receivers(Intent.ACTION_PACKAGE_ADDED));
		command(MainService.createCommandIntent(app, 4));
		assertEquals(1, receivers(Intent.ACTION_PACKAGE_ADDED));
		// Stopped again so the service created below starts from no receiver.
		command(off);

		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false);
		// With the setting off, a newly created service registers no package receiver.
		Robolectric.buildService(MainService.class).create();
		assertEquals(0, receivers(Intent.ACTION_PACKAGE_ADDED));
	}

	@Test
	public void installedAppIsScannedAlertedAndUninstalled() throws Exception {
		install(app, "com.example.planted",
				ScanEngineTest.plantApk(new File(app.getCacheDir(), "planted.apk")));
		// The package-added broadcast makes the receiver start the service with command 7; the
		// test then runs that intent itself.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.planted")));
		shadowOf(Looper.getMainLooper()).idle();
		Intent added = shadowOf(app).getNextStartedService();
		assertEquals(7, added.getIntExtra("command", 0));
		command(added);

		// Command 7 scans the package at once, and a hit opens MonitorVirusTip with the virus
		// name.
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals("Test.Payment.Apk", alert.getStringExtra("virusName"));
		ActivityController<MonitorVirusTip> tip = Robolectric.buildActivity(MonitorVirusTip.class, alert).setup();
		clickOk();
		// OK on the tip asks the system to uninstall the package through ACTION_DELETE.
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.planted", uninstall.getDataString());
		// back from the uninstall: command 15 drops the app from the pending list
		shadowOf(app.getPackageManager()).removePackage("com.example.planted");
		tip.pause().resume();
		Intent prune = shadowOf(app).getNextStartedService();
		assertEquals(15, prune.getIntExtra("command", 0));
		// Until command 15 runs, the uninstalled app stays in realTimeViruses.
		assertEquals(1, MainService.realTimeViruses.size());
		command(prune);
		assertTrue(MainService.realTimeViruses.isEmpty());

		File clean = new File(app.getCacheDir(), "clean.apk");
		Files.write(clean.toPath(), "not a virus".getBytes("UTF-8"));
		install(app, "com.example.clean", clean);
		// A clean package scanned by command 7 posts notification 3, whose ticker names the
		// package and whose title is the app name.
		command(MainService.createCommandIntent(app, 7).putExtra("packageName", "com.example.clean"));
		Notification secure = notification(3);
		assertEquals(app.getString(R.string.notify_install_secure_title, "com.example.clean"), secure.tickerText);
		assertEquals(app.getString(R.string.app_name), shadowOf(secure).getContentTitle());
	}

	@Test
	public void backgroundScanOfQueuedApkOpensTipThatUninstalls() throws Exception {
		install(app, "com.example.queued",
				ScanEngineTest.plantApk(new File(app.getCacheDir(), "queued.apk")));
		command(MainService.createCommandIntent(app, 7).putExtra("packageName", "com.example.queued"));
		// Discards the activity the install scan opened itself, so the next one found is the
		// background scan's tip.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(Looper.getMainLooper()).idle();
		// Two seconds on the main looper's clock let the queued background scan begin; the tip is
		// then polled for up to 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent tipIntent = nextActivity(app, 10000);
		assertEquals(CloudMonitorVirusTip.class.getName(), tipIntent.getComponent().getClassName());
		Robolectric.buildActivity(CloudMonitorVirusTip.class, tipIntent).setup();
		// OK on the cloud tip starts the uninstall of the queued package.
		clickOk();
		Intent uninstall = nextActivity(app, 2000);
		assertEquals("package:com.example.queued", uninstall.getDataString());
	}

	@Test
	public void tipForInfectedAppsNoLongerInstalledCloses() throws Exception {
		for (String name : new String[] { "com.example.gone1", "com.example.gone2" }) {
			install(app, name, ScanEngineTest.plantApk(new File(app.getCacheDir(), name + ".apk")));
			command(MainService.createCommandIntent(app, 7).putExtra("packageName", name));
		}
		shadowOf(app).clearNextStartedActivities();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent tipIntent = nextActivity(app, 10000);
		// The background scan counted both infected packages before they are removed.
		assertEquals(2, BackgroundScanHandler.mVirusNum);
		shadowOf(app.getPackageManager()).removePackage("com.example.gone1");
		shadowOf(app.getPackageManager()).removePackage("com.example.gone2");
		// With none of the infected packages still installed, the tip finishes itself during
		// setup.
		assertTrue(Robolectric.buildActivity(CloudMonitorVirusTip.class, tipIntent).setup().get().isFinishing());
	}

	@Test
	public void backgroundScanOpensTheTipForAnAppTheCloudFlags() throws Exception {
		File apk = new File(app.getCacheDir(), "flagged.apk");
		// The content holds no engine pattern, so only the cloud verdict can flag it.
		Files.write(apk.toPath(), "no pattern of the engine".getBytes("UTF-8"));
		install(app, "com.example.flagged", apk);
		try {
			TestServer.start().flagApp("com.example.flagged", "Cloud.Test.Trojan");
			command(MainService.createCommandIntent(app, 7).putExtra("packageName", "com.example.flagged"));
			shadowOf(app).clearNextStartedActivities();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

			Intent tipIntent = nextActivity(app, 10000);
			assertEquals(CloudMonitorVirusTip.class.getName(), tipIntent.getComponent().getClassName());
			// The server recorded the package among the apps sent to it, and the scan controller's
			// first ApkInfo carries the server's label.
			assertTrue(TestServer.start().cloudApps(31).contains("com.example.flagged"));
			ApkInfo verdict = (ApkInfo) BackgroundScanHandler.mScanController.apkInfos.get(0);
			assertEquals("Cloud.Test.Trojan", verdict.getVirusLabel());
		} finally {
			// Stopped in finally, so later tests run without the server even if an assertion
			// fails.
			TestServer.stop();
		}
	}
}
