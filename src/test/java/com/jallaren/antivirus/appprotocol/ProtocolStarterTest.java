package com.jallaren.antivirus.appprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.scan.VirusDbPaths;
import com.jallaren.antivirus.scan.ScanController2;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.AlarmScheduler;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.date.DateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolStarterTest {
	private static final long DAY = 24 * 3600 * 1000L;
	private Application app;
	private PrefsHelper prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = NQSPFManager.getInstance(app).jallarenPrefs;
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
	}

	private Callable<Boolean> stored(final String expected, final EnumJallaRen key) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(prefs.getString(key));
			}
		};
	}

	private Callable<Boolean> stored(final String expected, final EnumIMConfig key) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(IMConfigStore.getString(app, key));
			}
		};
	}

	@Test
	public void startupReportSavesUidAndNextConnectTime() throws Exception {
		TestServer.start();
		prefs.putString(EnumJallaRen.isregistered, "0");
		prefs.putString(EnumJallaRen.uid, "");
		prefs.putString(EnumJallaRen.next_dialycheck_time, "");
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		Robolectric.buildService(MainService.class).create();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getString(EnumJallaRen.next_dialycheck_time).length() > 0;
			}
		}));
		assertTrue(AccountUtils.getUid(app).matches("\\d+"));
		// NextConnectTime is a day of minutes
		long next = DateUtil.parse(prefs.getString(EnumJallaRen.next_dialycheck_time));
		assertTrue(Math.abs(next - System.currentTimeMillis() - DAY) < 120 * 1000);
	}

	@Test
	public void scheduledUpdateInstallsTheNewDatabase() throws Exception {
		IMConfigStore.putString(app, EnumIMConfig.virusDBVer, "2015050701");
		IMConfigStore.putString(app, EnumIMConfig.newVirusDBVer, "");
		NQSPFManager.getInstance(app).settingTagPrefs.putBoolean(EnumSettingTag.auto_update_virusdb_status, true);
		String mark = "JALLAREN-UPDATE-ONLY-MARK";
		TestServer.start().holdVirusDb("nqvirus_2026121502.db", "2026121502",
				("virus\tTest.Update.Mark\tspread\tUpdate test mark\t" + hex(mark) + "\n").getBytes("UTF-8"));
		File planted = new File(app.getCacheDir(), "update.bin");
		Files.write(planted.toPath(), mark.getBytes("UTF-8"));
		assertNull(ScanController2.getInstance(app).scanFile(planted.getPath(), planted.getName(), "", false, false));
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		MainService service = Robolectric.buildService(MainService.class).create().get();
		// what the alarm of event 3 sends
		service.onStartCommand(MainService.createCommandIntent(app, 13)
				.putExtra(AlarmScheduler.checkTypeExtra, 3), 0, 1);
		assertTrue(TestServer.waitFor(stored("2026121502", EnumIMConfig.newVirusDBVer)));
		assertTrue(TestServer.waitFor(stored("2026121502", EnumIMConfig.virusDBVer)));
		// the engine now finds a pattern that only the new database has
		assertEquals("Test.Update.Mark", ScanController2.getInstance(app).scanFile(planted.getPath(), planted.getName(), "", false, false));
	}

	@Test
	public void whiteListUpdateInstallsTheNewList() throws Exception {
		prefs.putString(EnumJallaRen.local_white_list_version, "2015050701");
		prefs.putLong(EnumJallaRen.next_update_avwhitelist_time, 0L);
		TestServer.start().holdWhiteList("nqwhitelist_2026121501.db", "2026121501", "newer list".getBytes("UTF-8"));
		final File installed = new File(VirusDbPaths.getWhitelistPath(app));
		installed.delete();
		installed.getParentFile().mkdirs();
		ProtocolStarter.startRequest(null, app, 57, true);
		// the check (57) sets the next one a week ahead; the download (58) lays the bundled list
		// under the new one
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return installed.exists() && prefs.getLong(EnumJallaRen.next_update_avwhitelist_time, 0L) > 0;
			}
		}));
		assertTrue(prefs.getLong(EnumJallaRen.next_update_avwhitelist_time, 0L) > System.currentTimeMillis() + 6 * DAY);
		assertTrue(TestServer.waitFor(stored("2026121501", EnumJallaRen.local_white_list_version)));
	}

	private static String hex(String text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes()) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}
