/*
 * Runs the vCard export and import threads synchronously by calling run() on the test thread, with
 * TestContactsProvider installed before each test. Each thread reports through a Handler on the
 * main looper, so the looper is idled afterward and the handler keeps arg1 of the message whose
 * what is 12 in result. The tests then read contacts back through the resolver, read the exported
 * file's text, or inspect the error dialog that the import shows on a screen.
 */
package com.jallaren.antivirus.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.contact.ui.ContactMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VCardTransferTest {

	/**
	 * Two 2.1 cards: one with a name, a mobile number and an e-mail, one with a home number only.
	 */
	private static final String V21 = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\n"
			+ "TEL;CELL:5551234\r\nEMAIL;INTERNET:ann@example.org\r\nEND:VCARD\r\n"
			+ "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Bob Roe\r\nTEL;HOME:5559876\r\nEND:VCARD\r\n";

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/** arg1 of the thread's final message (what 12): 30 done, 35 import failed. */
	private int result;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 12) {
				result = msg.arg1;
			}
		}
	};

	@Before
	public void setUp() {
		// Installed anew before each test so each test starts with an empty contact store.
		TestContactsProvider.install();
	}

	private File write(String text) throws Exception {
		// A new temp file in the cache directory, so repeated writes never clash.
		File file = File.createTempFile("contacts", ".vcf", context.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(Charset.forName("UTF-8")));
		out.close();
		return file;
	}

	private void importFile(File file, Context owner) {
		// run() instead of start() keeps the work on this thread, so the contacts are written by
		// the time it returns; idling then delivers the posted result message.
		new VCardImportThread(file.getPath(), owner, handler).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int count() {
		Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID }, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	@Test
	public void exportWritesEveryContact() throws Exception {
		TestContacts.addContact(resolver, "Ann Lee", "5551234", "ann@example.org");
		TestContacts.addContact(resolver, "Bob Roe", "5559876", null);
		File file = new File(context.getCacheDir(), "backup.vcf");
		// Export runs the same way as import, writing every contact in the store to the file.
		new VCardExportThread(file.getPath(), context, handler).run();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(30, result);
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(text, text.contains("FN:Ann Lee") && text.contains("5551234")
				&& text.contains("ann@example.org") && text.contains("FN:Bob Roe") && text.contains("5559876"));
	}

	@Test
	public void importCreatesContactsOnceOnly() throws Exception {
		File file = write(V21);
		importFile(file, context);
		assertEquals(30, result);
		assertEquals(2, count());
		Cursor phone = resolver.query(Data.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE },
				Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE }, Data._ID);
		assertTrue(phone.moveToFirst());
		assertEquals("5551234", phone.getString(0));
		// The first phone row by _ID is the CELL number, which must map to TYPE_MOBILE.
		assertEquals(Phone.TYPE_MOBILE, phone.getInt(1));
		phone.close();

		// A second import of the same file must add no duplicates.
		importFile(file, context);
		assertEquals(2, count());
	}

	@Test
	public void brokenFileShowsImportError() throws Exception {
		// The import gets a real activity as its context so it can show the error dialog there.
		Activity screen = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		importFile(write("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann Lee\r\nthis line is broken\r\nEND:VCARD\r\n"), screen);

		assertEquals(35, result);
		// The broken card adds nothing, and result 35 marks the failure.
		assertEquals(0, count());
		// Goes up two parents from the OK button to the dialog body, whose second child holds the
		// message.
		ViewGroup body = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.popup_ok).getParent().getParent();
		assertEquals(screen.getString(R.string.backup_import_fail), ((TextView) body.getChildAt(1)).getText().toString());
	}

	@Test
	public void versionThreeIsReadByTheRetryParser() throws Exception {
		// A 3.0 card with TYPE=CELL must still import as one contact with result 30.
		importFile(write("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:5551234\r\nEND:VCARD\r\n"), context);
		assertEquals(30, result);
		assertEquals(1, count());
	}
}
