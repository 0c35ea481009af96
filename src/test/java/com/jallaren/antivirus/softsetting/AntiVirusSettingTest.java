package com.jallaren.antivirus.softsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusSettingTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		IMConfigStore.putString(app, EnumIMConfig.virusDBVer, "2015050701");
		TestServer.start().holdVirusDb("nqvirus_2026121501.db", "2026121501", "new database".getBytes("UTF-8"));
	}

	private AntiVirusSetting openFromMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ic_action_overflow).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(AntiVirusSetting.class, intent).setup().get();
	}

	/** Taps "update" and returns what the screen says once the update is over. */
	private String updateNow(AntiVirusSetting screen) throws Exception {
		final TextView status = (TextView) screen.findViewById(R.id.update_virus_view);
		final String updating = screen.getString(R.string.settings_updatevirusdb_content);
		screen.findViewById(R.id.update_virus_settings).performClick();
		assertEquals(updating, status.getText().toString());
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !updating.equals(status.getText().toString());
			}
		}));
		return status.getText().toString();
	}

	@Test
	public void updatesTheDatabaseThenNeedsNoUpdate() throws Exception {
		AntiVirusSetting screen = openFromMainScreen();
		String result = updateNow(screen);
		// downloaded and handed to the engine as the pending database
		assertEquals("2026121501", IMConfigStore.getString(app, EnumIMConfig.newVirusDBVer));
		assertEquals(app.getString(R.string.settings_hasbeen_updated),
				result);
		assertEquals("2026121501", IMConfigStore.getString(app, EnumIMConfig.virusDBVer));
		assertEquals(app.getString(R.string.settings_virusdb_up_to_date), updateNow(screen));
	}

	@Test
	public void serverStoppedEndsInConnectionError() throws Exception {
		TestServer.stop();
		try {
			assertEquals(app.getString(R.string.settings_net_err_content), updateNow(openFromMainScreen()));
		} finally {
			TestServer.start();
		}
	}
}
