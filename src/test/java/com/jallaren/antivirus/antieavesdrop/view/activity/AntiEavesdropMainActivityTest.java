/*
 * Robolectric tests of the anti-eavesdropping feature from two sides: the screen that counts
 * installed apps holding the record-audio and call-log permissions, and the overlay MainService
 * shows during calls. Both tests share the feature switch stored in NQSPFManager's
 * settingTagPrefs. The first test sets the switch before the activity is built and clears it
 * through the screen's CheckBox; the second flips it between simulated calls. The overlay test
 * drives call states through ShadowTelephonyManager and detects the overlay by scanning the window
 * manager's views for its footer text.
 */
package com.jallaren.antivirus.antieavesdrop.view.activity;

import static com.jallaren.antivirus.PrivacyMainActivityTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.system.phone.PhoneStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AntiEavesdropMainActivityTest {

	@Test
	public void countsAndListsRecordingAndCallLogAppsAndStoresTheSwitch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Starts from on, so the single CheckBox click at the end must write false.
		NQSPFManager.getInstance(app).settingTagPrefs.putBoolean(EnumSettingTag.prevent_eavesdropping_protection, true);
		// Two apps record audio and one of them also reads the call log, while the third asks for
		// nothing, so the expected counts are 2 recording apps and 1 call-log app.
		installApp("com.example.recorder", Manifest.permission.RECORD_AUDIO);
		installApp("com.example.dialer", Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CALL_LOG);
		installApp("com.example.game");
		AntiEavesdropMainActivity screen = Robolectric.buildActivity(AntiEavesdropMainActivity.class).setup().get();
		assertEquals(app.getString(R.string.antieavesdrop_record_app_num, 2),
				((TextView) screen.findViewById(R.id.record_app_num)).getText().toString());
		assertEquals(app.getString(R.string.antieavesdrop_calllong_app_num, 1),
				((TextView) screen.findViewById(R.id.calllog_app_num)).getText().toString());

		// Clicking the call-log row shows the list part, and the list then holds only the call-log
		// app, hence a count of 1.
		screen.findViewById(R.id.call_app_num_rl).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.antieaves_list_part).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.record_app_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row view is built straight from the adapter with no convertView; its uninstall
		// button fires an ACTION_DELETE intent whose data carries the package name, which the
		// shadow application records instead of starting.
		list.getAdapter().getView(0, null, list).findViewById(R.id.uninstall_app).performClick();
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("com.example.dialer", uninstall.getData().getSchemeSpecificPart());

		// After back, one click toggles the switch; getBoolean's default of true means the
		// assertion passes only if false was actually written.
		screen.onBackPressed();
		((CheckBox) screen.findViewById(R.id.btn_switch)).performClick();
		assertFalse(NQSPFManager.getInstance(app).settingTagPrefs
				.getBoolean(EnumSettingTag.prevent_eavesdropping_protection, true));
	}

	/**
	 * True when any window added through the window manager has a text3 view showing the feature's
	 * footer string; windows without text3 are skipped, so other windows don't count.
	 */
	private static boolean overlayShown(Context context) {
		String footer = context.getString(R.string.prevent_eavesdropping_is_on);
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			TextView text = (TextView) view.findViewById(R.id.text3);
			if (text != null && footer.equals(text.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void ringingCallShowsTheOverlayWhileTheSwitchIsOnAndIdleHidesIt() {
		Application app = RuntimeEnvironment.getApplication();
		IMConfigStore.putBoolean(app, EnumIMConfig.ShowFirstPage, false);
		PrefsHelper settings = NQSPFManager.getInstance(app).settingTagPrefs;
		// the phone-state singleton of an earlier test listens to that test's telephony service
		ReflectionHelpers.setStaticField(PhoneStateManager.class, "instance", null);
		IMConfigStore.putBoolean(app, EnumIMConfig.IsRunMonitor, false); // no file watchers here
		// Created after the singleton reset, so the phone-state listener set up here belongs to
		// this test's telephony service.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

		// With the switch off, ringing must add no overlay; the call then goes idle so the next
		// ring is a new state change.
		settings.putBoolean(EnumSettingTag.prevent_eavesdropping_protection, false);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+86138-0013-8000");
		assertFalse(overlayShown(app));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		// With the switch on, ringing adds the overlay and going idle removes it again.
		settings.putBoolean(EnumSettingTag.prevent_eavesdropping_protection, true);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+86138-0013-8000");
		assertTrue(overlayShown(app));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(overlayShown(app));

		// a dialed call shows it for 5 s; the UI thread takes it down
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800138000"));
		// Delivers the queued broadcast on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlayShown(app));
		// Advancing the main looper's clock by 5 s runs the posted removal.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertFalse(overlayShown(app));
		service.destroy();
	}
}
