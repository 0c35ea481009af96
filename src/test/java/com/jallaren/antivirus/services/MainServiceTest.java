package com.jallaren.antivirus.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private int contactObservers(Application app) {
		return shadowOf(app.getContentResolver())
				.getContentObservers(ContactsContract.Contacts.CONTENT_URI).size();
	}

	@Test
	public void stopsItselfWhileTheFirstPageIsDue() {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, true);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		MainService service = Robolectric.buildService(MainService.class).create().get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, contactObservers(app));
	}

	@Test
	public void takesItsCommands() {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
		MainService service = controller.get();
		assertEquals(1, contactObservers(app));

		service.onStartCommand(MainService.createCommandIntent(app, 12), 0, 1);
		assertEquals(0, contactObservers(app));
		service.onStartCommand(MainService.createCommandIntent(app, 11), 0, 2);
		assertEquals(1, contactObservers(app));

		// command 6 with a package that cannot be launched falls back to the main screen
		Intent launch = MainService.createCommandIntent(app, 6).putExtra("packageName", "no.such.app");
		service.onStartCommand(launch, 0, 3);
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();
	}
}
