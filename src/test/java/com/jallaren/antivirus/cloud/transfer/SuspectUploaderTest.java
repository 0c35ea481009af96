/*
 * Tests MainService's upload of suspect APKs to TestServer. A cloud scan of a newly installed
 * package makes the server name the apps it wants and where uploads go. Entries for wanted apps
 * are written to upload_info.txt in the files directory, and a later trigger sends each file and
 * empties that list. setUp stops the real-time monitor and clears recorded service starts so each
 * test sees only the commands it causes. Because Robolectric only records those starts, each test
 * passes the recorded command intents to the service itself.
 */
package com.jallaren.antivirus.cloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.scan.MonitorHandler;
import com.jallaren.antivirus.scan.RealTimeMonitorTest;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.stubs.ProtocolServer;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.ProductUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SuspectUploaderTest {

	Application app;
	ProtocolServer server;
	ServiceController<MainService> service;
	File list;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false);
		// Stops any monitor left running by an earlier test; tearDown does the same afterward.
		MonitorHandler.handleRealTimeMonitorCommand(app, MonitorHandler.COMMAND_STOP, false);
		list = new File(app.getFilesDir(), "upload_info.txt");
		server = TestServer.start();
		service = Robolectric.buildService(MainService.class).create();
		// Starts recorded while the service was created are dropped, so getNextStartedService
		// returns this test's own command.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		MonitorHandler.handleRealTimeMonitorCommand(app, MonitorHandler.COMMAND_STOP, false);
		TestServer.stop();
	}

	/**
	 * Fills the file with i × 7 cast to a byte; byte 40, for example, is 280 wrapped to 24. Each
	 * byte thus depends on its position, and a slice sent to the wrong place would fail the byte
	 * comparison.
	 */
	static File apk(File file, int size) throws Exception {
		byte[] content = new byte[size];
		for (int i = 0; i < size; i++) {
			content[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), content);
		return file;
	}

	/** The background scan of a new install, whose cloud reply names what the server wants. */
	void scanInstalled(final String packageName) throws Exception {
		// Advancing the main looper by 2 s lets work posted there with a delay run.
		service.get().onStartCommand(MainService.createCommandIntent(app, 7).putExtra("packageName", packageName), 0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the server has seen the package in its cloud requests and the reply
				// has stored an upload URL.
				return server.cloudApps(31).contains(packageName)
						&& ProductUtil.getValue(app, EnumJallaRen.upload_suspect_2_server_url).length() > 0;
			}
		}));
	}

	/** Waits until the server has the whole file and the upload list is cleared. */
	boolean waitForUpload(final String packageName) throws Exception {
		return TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An empty list file means every entry was sent; checking the server alone could
				// pass before the list was cleared.
				return server.uploaded(packageName) != null && list.length() == 0;
			}
		});
	}

	@Test
	public void wifiConnectUploadsTheAppTheCloudWantsInSlicesRetryingAFailedOne() throws Exception {
		File apk = apk(new File(app.getCacheDir(), "suspect.apk"), 1000);
		RealTimeMonitorTest.install(app, "com.example.suspect", apk);
		RealTimeMonitorTest.install(app, "com.example.other", apk(new File(app.getCacheDir(), "other.apk"), 500));
		server.wantApp("com.example.suspect", 3);
		scanInstalled("com.example.suspect");
		scanInstalled("com.example.other");
		assertEquals(3, Files.readAllLines(list.toPath()).size());
		// The first upload request fails, so a complete file on the server shows that the failed
		// slice was sent again.
		server.failUploads(1);

		// A connected Wi-Fi NetworkInfo for the network-state broadcast that starts the upload.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast's receiver only asks to start the service; its recorded intent carries
		// command 3 and is run here.
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(3, command.getIntExtra("command", 0));
		service.get().onStartCommand(command, 0, 1);

		assertTrue(waitForUpload("com.example.suspect"));
		// The server's reassembled bytes must equal the file's bytes exactly, and the unwanted app
		// must never be sent.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), server.uploaded("com.example.suspect"));
		assertNull(server.uploaded("com.example.other"));
	}

	@Test
	public void removedPackageUploadsItsApk() throws Exception {
		File apk = apk(new File(app.getCacheDir(), "removed.apk"), 300);
		RealTimeMonitorTest.install(app, "com.example.removed", apk);
		// the scan's cloud reply tells where uploads go
		scanInstalled("com.example.removed");
		shadowOf(app).clearStartedServices();

		// the monitor's package receiver (command 4) turns the broadcast of an update's removal into command 8
		service.get().onStartCommand(MainService.createCommandIntent(app, 4), 0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.removed"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		shadowOf(Looper.getMainLooper()).idle();
		// As with Wi-Fi, the receiver only records a service start, here carrying command 8.
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(8, command.getIntExtra("command", 0));
		service.get().onStartCommand(command, 0, 1);
		assertTrue(waitForUpload("com.example.removed"));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), server.uploaded("com.example.removed"));
	}
}
