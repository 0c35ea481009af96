/*
 * Tests the launch path: the splash installs the virus databases and starts MainActivity, which
 * opens StartupGuide only while ShowFirstPage is true. launch and waitForSplash are shared with
 * other tests; they poll the splash until it finishes and return the activity intent it started,
 * which the caller builds next.
 */
package com.jallaren.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jallaren.antivirus.guide.StartupGuide;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/** Starts the launcher and waits for the splash to hand over; returns the intent it started. */
	static Intent launch() throws InterruptedException {
		return waitForSplash(Robolectric.buildActivity(AntiVirusSplash.class).setup().get());
	}

	static Intent waitForSplash(AntiVirusSplash splash) throws InterruptedException {
		// Up to 100 rounds of 100 ms, about 10 s: the sleep lets background threads work, and idle
		// runs what they posted to the main looper.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here if the splash is still open after the last round.
		assertTrue("splash finished", splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideOnceThenMainScreen() throws Exception {
		// Set to true so the first run takes the guide path whatever earlier tests stored.
		IMConfigStore.putBoolean(RuntimeEnvironment.getApplication(), EnumIMConfig.ShowFirstPage, true);
		Intent toMain = launch();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// the splash installed the shipped virus databases
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "virusdb/nqvirus.db").exists());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		Intent toGuide = shadowOf(main).getNextStartedActivity();
		assertEquals(StartupGuide.class.getName(), toGuide.getComponent().getClassName());

		StartupGuide guide = Robolectric.buildActivity(StartupGuide.class, toGuide).setup().get();
		assertTrue(((TextView) guide.findViewById(R.id.text)).getText().length() > 0);
		// The start button must clear ShowFirstPage, start MainService and finish the guide.
		guide.findViewById(R.id.btnstart).performClick();
		assertTrue(guide.isFinishing());
		assertFalse(IMConfigStore.getBoolean(guide, EnumIMConfig.ShowFirstPage));
		Intent service = shadowOf(guide).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());

		// second start: straight to the main screen, no guide
		Intent again = launch();
		MainActivity main2 = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		// Building MainActivity started nothing, which shows the guide was skipped.
		assertNull(shadowOf(main2).getNextStartedActivity());
		assertNotNull(((TextView) main2.findViewById(R.id.status_textview)).getText());
	}
}
