/*
 * Robolectric test that follows the home screen's contacts tile to the contacts screen and checks
 * that it shows how many contacts the phone holds. It sets the first-page flag and the account
 * name, then installs a test contacts provider holding two people, so the count must read 2.
 * Robolectric records a started activity rather than launching it, so the intent captured from the
 * click is used to build the contacts screen.
 */
package com.jallaren.antivirus.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.contact.TestContacts;
import com.jallaren.antivirus.contact.TestContactsProvider;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactMainActivityTest {

	@Test
	public void contactTileOpensScreenWithPhoneCount() {
		Context context = RuntimeEnvironment.getApplication();
		// These values are written before MainActivity is built, so its setup() already sees them.
		IMConfigStore.putBoolean(context, EnumIMConfig.ShowFirstPage, false);
		NQSPFManager.getInstance(context).accountPrefs.putString(NQSPFManager.EnumAccount.account_name, "");
		// The test provider must be in place before addContact writes through the content
		// resolver.
		TestContactsProvider.install();
		TestContacts.addContact(context.getContentResolver(), "Ann Lee", "5551234", null);
		TestContacts.addContact(context.getContentResolver(), "Bob Roe", "5559876", null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.contacts_backup).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactMainActivity.class.getName(), intent.getComponent().getClassName());

		ContactMainActivity screen = Robolectric.buildActivity(ContactMainActivity.class, intent).setup().get();
		// trim() allows for padding around the number in the view.
		assertEquals("2", ((TextView) screen.findViewById(R.id.contacts_count)).getText().toString().trim());
	}
}
