package com.jallaren.antivirus.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;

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

	@Test
	public void wifiConnectedRetriesPendingUploads() throws Exception {
		FileWriter pending = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "upload_info.txt"));
		pending.write("a.pkg###/a.apk###1###0###sha1\n");
		pending.close();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Intent service = broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
		assertEquals(3, service.getIntExtra("command", 0));
	}
}
