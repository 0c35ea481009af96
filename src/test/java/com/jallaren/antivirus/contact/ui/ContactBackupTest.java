/*
 * End-to-end tests of the contact backup screen against TestServer. They cover account sign-up,
 * sign-in, password change and sign-out through ContactMainActivity's menu, backup and restore of
 * contacts, and the automatic backup MainService runs after contacts change. They also cover the
 * error dialogs for a wrong password, an empty server account and an unreachable server. Server
 * work finishes off the test thread, so every check after a click polls with TestServer.waitFor
 * through small Callable helpers. setUp restarts the server, empties the contact store, clears the
 * account name, and resets the stored counts, backup time and auto-backup flag that the tests
 * assert on.
 */
package com.jallaren.antivirus.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.TestServer;
import com.jallaren.antivirus.account.ui.AccountChangePassword;
import com.jallaren.antivirus.account.ui.SignInActivity;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.TestContacts;
import com.jallaren.antivirus.contact.TestContactsProvider;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumAccount;
import com.jallaren.antivirus.util.NQSPFManager.EnumContact;
import com.jallaren.antivirus.util.PrefsHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * Backup state written by the screen and the service lands in these prefs, and the tests read
	 * it from them.
	 */
	private final PrefsHelper contactPrefs = NQSPFManager.getInstance(context).contactPrefs;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		TestContactsProvider.install();
		AccountUtils.setAccountName(context, "");
		contactPrefs.putString(EnumContact.contacts_network_num, "0");
		contactPrefs.putString(EnumContact.contacts_backup_time, "0");
		contactPrefs.putBoolean(EnumContact.need_auto_backup, false);
	}

	@Test
	public void accountMenuSignsUpSignsInChangesPasswordAndSignsOut() throws Exception {
		ContactMainActivity screen = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		// While no account is set, menu item 0 starts the sign-in screen; signing up there stores
		// the account name.
		signIn(menu(screen, 0), true, "menu@example.org", "k7pw3z");
		assertEquals("menu@example.org", AccountUtils.getAccountName(context));

		// With an account set, the same item 0 starts AccountChangePassword instead.
		final AccountChangePassword change = Robolectric.buildActivity(AccountChangePassword.class,
				menu(screen, 0)).setup().get();
		type(change, R.id.contact_account_change_pwdorg, "k7pw3z");
		type(change, R.id.contact_account_change_pwdnew, "q9rx2m");
		type(change, R.id.contact_account_change_pwdcfm, "q9rx2m");
		change.findViewById(R.id.contact_account_change_ok).performClick();
		// The screen finishes only after the server has accepted the new password.
		assertTrue(TestServer.waitFor(finished(change)));

		screen.findViewById(R.id.help_imageview).performClick();
		// Menu item 1 opens a dialog; clicking its cancel button leaves the app signed out, as the
		// next assertion checks.
		clickItem(screen, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel).performClick();
		assertFalse(AccountUtils.isSignedIn(context));

		// The old password is now refused: the server's answer shows a toast and the sign-in
		// screen stays open.
		SignInActivity wrong = signIn(menu(screen, 0), false, "menu@example.org", "k7pw3z");
		assertTrue(TestServer.waitFor(toast(context.getString(R.string.account_wrong_username_psw))));
		assertFalse(wrong.isFinishing());
		// The new password signs in.
		signIn(menu(screen, 0), false, "menu@example.org", "q9rx2m");
		assertTrue(AccountUtils.isSignedIn(context));
	}

	@Test
	public void backupThenRestoreBringsTheContactsBack() throws Exception {
		signUp("backup@example.org");
		TestContacts.addContact(resolver, "Ann Lee", "5551234", "ann@example.org");
		TestContacts.addContact(resolver, "Bob Roe", "5559876", null);
		final ContactMainActivity screen = Robolectric.buildActivity(ContactMainActivity.class).setup().get();

		// The backup is finished when the screen is back in state 0 and a backup time other than
		// the reset "0" is stored.
		screen.findViewById(R.id.backup_sync_up_layout).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.currentState == 0 && !"0".equals(contactPrefs.getString(EnumContact.contacts_backup_time));
			}
		}));
		// The screen shows the server's count of 2 and the backup time as yyyy-MM-dd HH:mm.
		assertEquals("2", text(screen, R.id.network_contact_count));
		assertTrue(text(screen, R.id.contact_latest_backup_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// Installing the provider again empties the local store, so the 2 contacts counted after
		// the restore can only come from the server.
		TestContactsProvider.install();
		screen.findViewById(R.id.contact_retore_state_layout).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.currentState == 0 && count() == 2;
			}
		}));
		// The restore count is stored as well, and the first name in display-name order shows the
		// contact data came back intact.
		assertEquals("2", contactPrefs.getString(EnumContact.contacts_restore_num));
		Cursor names = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME }, null, null,
				Contacts.DISPLAY_NAME);
		names.moveToFirst();
		assertEquals("Ann Lee", names.getString(0));
		names.close();
	}

	@Test
	public void contactsChangeBacksUpAutomaticallyAndNotifies() throws Exception {
		signUp("auto@example.org");
		IMConfigStore.putBoolean(context, EnumIMConfig.ShowFirstPage, false);
		IMConfigStore.putBoolean(context, EnumIMConfig.IsRunMonitor, false);
		// Created before the contacts change because the automatic backup below runs through this
		// service.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		TestContacts.addContact(resolver, "Ann Lee", "5551234", null);
		ActivityController<ContactMainActivity> screen = Robolectric.buildActivity(ContactMainActivity.class).setup();

		// the first backup by hand succeeds; its dialog closed, the automatic one is offered
		screen.get().findViewById(R.id.backup_sync_up_layout).performClick();
		// The success dialog names 1 contact; after OK, the timed-backup offer appears, and
		// cancelling it still leaves need_auto_backup true.
		assertTrue(TestServer.waitFor(dialogShows(context.getString(R.string.contact_backup_success, 1))));
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok).performClick();
		assertTrue(TestServer.waitFor(dialogShows(context.getString(R.string.contact_vip_timed_backup))));
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel).performClick();
		assertTrue(contactPrefs.getBoolean(EnumContact.need_auto_backup, false));

		addContactAfterAWeek(service, screen, "Bob Roe", "2");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The automatic backup posts notification id 3 with the finish text and the normal icon,
		// and tapping it opens ContactMainActivity.
		Notification notification = shadowOf(manager).getNotification(3);
		assertEquals(context.getString(R.string.contacts_auto_backup_finish), shadowOf(notification).getContentText());
		assertEquals(R.drawable.icon_notification_normal, notification.getSmallIcon().getResId());
		assertEquals(ContactMainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// the observer is on again after an automatic backup: the next change is backed up too
		addContactAfterAWeek(service, screen, "Cy Poe", "3");
		service.destroy();
	}

	@Test
	public void wrongPasswordAndEmptyAccountTakeTheirErrorPaths() throws Exception {
		signUp("empty@example.org");
		TestContacts.addContact(resolver, "Ann Lee", "5551234", null);
		final ContactMainActivity screen = Robolectric.buildActivity(ContactMainActivity.class).setup().get();

		// A newly signed-up account has nothing on the server, so the restore ends in the
		// server_contacts_null dialog.
		screen.findViewById(R.id.contact_retore_state_layout).performClick();
		assertTrue(TestServer.waitFor(idle(screen)));
		assertEquals(context.getString(R.string.server_contacts_null), dialogMessage());

		// A stored password that the server rejects makes the backup sign the app out and show the
		// signed-out dialog.
		NQSPFManager.getInstance(context).accountPrefs.putString(EnumAccount.password, "wrong1");
		screen.findViewById(R.id.backup_sync_up_layout).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AccountUtils.isSignedIn(context);
			}
		}));
		assertEquals(context.getString(R.string.account_login_out_dialog_message_text), dialogMessage());

		// Only the account name is set back; the stored password is still wrong, so the restore
		// signs the app out again.
		AccountUtils.setAccountName(context, "empty@example.org");
		screen.findViewById(R.id.contact_retore_state_layout).performClick();
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AccountUtils.isSignedIn(context);
			}
		}));

		// a file that is not a sealed backup is refused, not imported
		File vcf = new File(context.getCacheDir(), "plain.vcf");
		Files.write(vcf.toPath(), "BEGIN:VCARD\r\nFN:Ann Lee\r\nEND:VCARD\r\n".getBytes("UTF-8"));
		assertFalse("".equals(AppHelper.decryptFile(vcf.getPath(), vcf.getPath() + "_bad")));
	}

	@Test
	public void restoreWithTheServerDownOffersARetry() throws Exception {
		signUp("retry@example.org");
		ContactMainActivity screen = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		// Stopped after the screen is built, so only the restore's request meets a server that is
		// down.
		TestServer.stop();
		screen.findViewById(R.id.contact_retore_state_layout).performClick();
		assertTrue(TestServer.waitFor(dialogShows(context.getString(R.string.more_network_connect_fail))));
	}

	/**
	 * Gives MainService the commands that the app has sent it (Robolectric only records them), adds
	 * a contact once the week since the last backup (next_remind_time) is over and lets the delay
	 * pass; then waits for the automatic backup and has the screen read the count the server holds.
	 */
	private void addContactAfterAWeek(ServiceController<MainService> service,
			ActivityController<ContactMainActivity> screen, String name, final String count) throws Exception {
		Intent command;
		// Runs the recorded starts oldest first until the shadow returns null, so everything the
		// app asked of the service has actually run.
		while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.withIntent(command).startCommand(0, 1);
		}
		// One millisecond in the past, so the week is already over when the change arrives.
		contactPrefs.putLong(EnumContact.next_remind_time, System.currentTimeMillis() - 1);
		TestContacts.addContact(resolver, name, "5550001", null);
		// Advancing the main looper 31 s of clock lets the delayed backup start.
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		Callable<Boolean> counted = new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(contactPrefs.getString(EnumContact.contacts_network_num));
			}
		};
		assertTrue(TestServer.waitFor(counted));
		// Resetting the pref and pausing and resuming the screen checks that the screen itself
		// reads the server's count again on resume.
		contactPrefs.putString(EnumContact.contacts_network_num, "0");
		screen.pause().resume();
		assertTrue(TestServer.waitFor(counted));
	}

	/** Signs up on the sign-in screen: the account is then the app's. */
	private void signUp(String email) throws Exception {
		signIn(new Intent(context, SignInActivity.class), true, email, "k7pw3z");
		assertEquals(email, AccountUtils.getAccountName(context));
	}

	/**
	 * With up set, it fills the sign-up tab's three fields, otherwise the two sign-in fields;
	 * either way it returns the activity even if the activity has finished.
	 */
	private SignInActivity signIn(Intent intent, boolean up, String email, String password) throws Exception {
		final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
		if (up) {
			activity.findViewById(R.id.tab_sign_up).performClick();
			type(activity, R.id.sign_up_account, email);
			type(activity, R.id.sign_up_password, password);
			type(activity, R.id.sign_up_confirm_psw, password);
		} else {
			type(activity, R.id.sign_in_account, email);
			type(activity, R.id.sign_in_password, password);
		}
		final android.view.View button = activity.findViewById(R.id.btn_excute);
		button.performClick();
		// the button is enabled again when the server's answer came, unless the screen closed
		assertTrue(TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled() || activity.isFinishing();
			}
		}));
		return activity;
	}

	/** Opens the screen's menu and clicks its item; returns the screen that item starts. */
	private Intent menu(ContactMainActivity screen, int item) {
		screen.findViewById(R.id.help_imageview).performClick();
		clickItem(screen, item);
		// The item's target is taken from the shadow's recorded intents; nothing is actually
		// launched.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void clickItem(ContactMainActivity screen, int item) {
		// The popup's content view is the menu's ListView; the click passes the item as both
		// position and id, with a null view.
		ListView list = (ListView) screen.popupWindow.getContentView();
		list.performItemClick(null, item, item);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	private static String dialogMessage() {
		// The message TextView is the second child of the OK button's grandparent, the same layout
		// used at every dialog check here.
		return ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok)
				.getParent().getParent()).getChildAt(1)).getText().toString();
	}

	private int count() {
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID }, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	private static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static Callable<Boolean> idle(final ContactMainActivity screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.currentState == 0;
			}
		};
	}

	private static Callable<Boolean> dialogShows(final String message) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A missing or hidden dialog counts as not showing, so the poll keeps waiting.
				return dialog != null && dialog.isShowing() && message.equals(dialogMessage());
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
