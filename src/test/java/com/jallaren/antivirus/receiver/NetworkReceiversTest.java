/*
 * Checks that a connectivity-change broadcast starts the service with command 1 on its first
 * delivery only. broadcast sends the intent, runs the main looper so the receiver acts, and
 * returns the next started service intent, which is null when none was started; a second identical
 * broadcast must start nothing.
 */
package com.jallaren.antivirus.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiversTest {

	private static Intent broadcast(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void connectivityChangeStartsCommandOneOnce() {
		Intent service = broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, service.getIntExtra("command", 0));
		assertNull(broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}
}
