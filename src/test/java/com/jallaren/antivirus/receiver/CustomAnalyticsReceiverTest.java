/*
 * Checks how the install-referrer broadcast is handled under two stored channel values. receive
 * stores the channel, empties the stored referrer, sends the broadcast with a referrer extra, runs
 * the main looper so the receiver executes, and returns what was stored. Under channel "1979" the
 * referrer is kept with "&package_name=" and the app's own package appended; under "2000" nothing
 * is written.
 */
package com.jallaren.antivirus.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.ProductUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAnalyticsReceiverTest {

	private static String receive(String channel) {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putString(app, EnumIMConfig.chanelid, channel);
		IMConfigStore.putString(app, EnumIMConfig.installReferrrer, "");
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
		// Receivers run on the main looper; without idling it, the read below would still see the
		// empty value.
		shadowOf(Looper.getMainLooper()).idle();
		return IMConfigStore.getString(app, EnumIMConfig.installReferrrer);
	}

	@Test
	public void referrerBroadcastStoresTheReferrer() {
		PackageInfo sibling = new PackageInfo();
		sibling.packageName = "com.jallaren.ps";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
		assertEquals("utm_source=shop&package_name=" + RuntimeEnvironment.getApplication().getPackageName(),
				receive("1979"));
		assertEquals("ps", ProductUtil.getOtherNqProducts(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void otherChannelsStoreNothing() {
		assertTrue(receive("2000").isEmpty());
	}
}
