/*
 * Robolectric tests of the app's server protocol as MainService runs it against TestServer: the
 * startup report that stores a uid and the next check time, a scheduled virus-database update, and
 * the white-list update with its weekly alarm. Each test sets the prefs the service reads and
 * creates the service with the file monitor off. It then polls with TestServer.waitFor until the
 * background exchange has written its results to jallarenPrefs or IMConfigStore. Alarms are found
 * by the check-type extra in each alarm's PendingIntent, and that same saved intent can be handed
 * back to onStartCommand to replay the alarm.
 */
package com.jallaren.antivirus.appprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.scan.VirusDbPaths;
import com.jallaren.antivirus.scan.ScanEngine;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.stubs.ProtocolServer;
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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProtocolStarterTest {
	/**
	 * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000; the L makes the product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private Application app;
	private PrefsHelper prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = NQSPFManager.getInstance(app).jallarenPrefs;
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		// the scheduler keeps the context, and so the alarm service, of the test that made it
		ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
	}

	/**
	 * A waitFor condition that is true once the jallarenPrefs entry equals expected; calling
	 * expected.equals keeps a null stored value from throwing.
	 */
	private Callable<Boolean> stored(final String expected, final EnumJallaRen key) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(prefs.getString(key));
			}
		};
	}

	/**
	 * The same condition for a key kept in IMConfigStore.
	 */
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
		// With the device unregistered and the uid and next check time cleared, creating the
		// service sends the startup report, and only its reply can fill the value the wait below
		// polls.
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
		// The uid stored from the reply must be all digits.
		assertTrue(AccountUtils.getUid(app).matches("\\d+"));
		// NextConnectTime is a day of minutes
		long next = DateUtil.parse(prefs.getString(EnumJallaRen.next_dialycheck_time));
		// The stored time must be one day ahead, within two minutes either way; a reply at 10:00
		// must store about 10:00 the next day.
		assertTrue(Math.abs(next - System.currentTimeMillis() - DAY) < 120 * 1000);
	}

	@Test
	public void scheduledUpdateInstallsTheNewDatabase() throws Exception {
		// The installed database version is older than the one the server holds, and auto update
		// is on, so the check below finds a newer database.
		IMConfigStore.putString(app, EnumIMConfig.virusDBVer, "2015050701");
		IMConfigStore.putString(app, EnumIMConfig.newVirusDBVer, "");
		NQSPFManager.getInstance(app).settingTagPrefs.putBoolean(EnumSettingTag.auto_update_virusdb_status, true);
		String mark = "JALLAREN-UPDATE-ONLY-MARK";
		// The server's database has one record whose last field is the hex of the mark, so the
		// updated engine should match a file whose bytes are exactly the mark.
		TestServer.start().holdVirusDb("nqvirus_2026121502.db", "2026121502",
				("virus\tTest.Update.Mark\tspread\tUpdate test mark\t" + hex(mark) + "\n").getBytes("UTF-8"));
		File planted = new File(app.getCacheDir(), "update.bin");
		Files.write(planted.toPath(), mark.getBytes("UTF-8"));
		// Before the update the engine finds nothing in the planted file, so the later match can
		// only come from the new database.
		assertNull(ScanEngine.getInstance(app).scanFile(planted.getPath(), planted.getName(), "", false, false));
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		prefs.putString(EnumJallaRen.isregistered, "1"); // no startup report, which sets event 3 too
		prefs.putString(EnumJallaRen.next_dialycheck_time, "");
		MainService service = Robolectric.buildService(MainService.class).create().get();
		// No event 3 alarm exists yet, so the one asserted later was set by the check's reply.
		assertNull(alarmOf(3));
		// what the alarm of event 3 sends
		service.onStartCommand(MainService.createCommandIntent(app, 13)
				.putExtra(AlarmScheduler.checkTypeExtra, 3), 0, 1);
		// Both the announced version and the installed version must reach the server's version.
		assertTrue(TestServer.waitFor(stored("2026121502", EnumIMConfig.newVirusDBVer)));
		assertTrue(TestServer.waitFor(stored("2026121502", EnumIMConfig.virusDBVer)));
		// the check's reply sets the next one
		assertTrue(alarmOf(3) != null);
		// the engine now finds a pattern that only the new database has
		assertEquals("Test.Update.Mark", ScanEngine.getInstance(app).scanFile(planted.getPath(), planted.getName(), "", false, false));
	}

	@Test
	public void whiteListUpdateRunsOnItsSchedule() throws Exception {
		prefs.putString(EnumJallaRen.local_white_list_version, "2015050701");
		// A next time of zero makes the white-list check due at once.
		prefs.putLong(EnumJallaRen.next_update_avwhitelist_time, 0L);
		ProtocolServer server = TestServer.start();
		server.holdWhiteList("nqwhitelist_2026121501.db", "2026121501", "newer list".getBytes("UTF-8"));
		try {
			final File installed = new File(VirusDbPaths.getWhitelistPath(app));
			installed.delete();
			installed.getParentFile().mkdirs();
			IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
			// with no query time stored, the service's start asks at once: the check (57) sets the
			// next one a week ahead; the download (58) lays the bundled list under the new one
			MainService service = Robolectric.buildService(MainService.class).create().get();
			assertTrue(TestServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return installed.exists() && alarmOf(4) != null;
				}
			}));
			long next = prefs.getLong(EnumJallaRen.next_update_avwhitelist_time, 0L);
			// The next check lies more than six days ahead, and the alarm is set for exactly the
			// stored time.
			assertTrue(next > System.currentTimeMillis() + 6 * DAY);
			assertEquals(next, alarmOf(4).getTriggerAtMs());
			assertTrue(TestServer.waitFor(stored("2026121501", EnumJallaRen.local_white_list_version)));
			// the alarm asks again
			prefs.putLong(EnumJallaRen.next_update_avwhitelist_time, 1L);
			// Replays the alarm by passing the intent saved in its PendingIntent to onStartCommand
			// with a new start id.
			service.onStartCommand(shadowOf(alarmOf(4).operation).getSavedIntent(), 0, 2);
			assertTrue(TestServer.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return prefs.getLong(EnumJallaRen.next_update_avwhitelist_time, 0L) > 1L;
				}
			}));
		} finally {
			// Clears the held white list so the tests that follow don't receive it.
			server.holdWhiteList(null, "", null);
		}
	}

	/** The alarm set for the AlarmScheduler event, or null. */
	private ScheduledAlarm alarmOf(int event) {
		// Scans every alarm the shadow AlarmManager holds; an alarm without the extra reads as 0,
		// so only nonzero event numbers can be told apart.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmScheduler.checkTypeExtra, 0) == event) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Two lowercase hex digits for each byte in the platform's default encoding; for example "A"
	 * gives "41".
	 */
	private static String hex(String text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes()) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}
