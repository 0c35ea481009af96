/*
 * Stand-in for the phone's contacts provider, which Robolectric lacks: raw contacts (each its own
 * contact), their data rows, and the contacts list with display names, on an in-memory SQLite
 * database. The contact tests register it (install) for ContactsContract's authority and add
 * contacts through it (TestContacts, in the tests). Like the phone's provider, it tells the
 * contacts' observers of each insert.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

public class TestContactsProvider extends ContentProvider {

	/** The newest provider's database; the one before is closed when a new provider starts. */
	private static SQLiteDatabase db;

	/** Registers a new, empty provider for ContactsContract's authority. */
	public static void install() {
		Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		if (db != null) {
			db.close();
		}
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
				+ " account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
		db.execSQL("CREATE VIEW data_view AS SELECT data.*, r.contact_id FROM data"
				+ " JOIN raw_contacts r ON r._id = data.raw_contact_id");
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, (SELECT data1 FROM data_view d"
				+ " WHERE d.contact_id = r.contact_id AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
				+ "' LIMIT 1) AS display_name FROM raw_contacts r GROUP BY contact_id");
		return true;
	}

	private static String table(Uri uri) {
		String first = uri.getPathSegments().get(0);
		return "data".equals(first) ? "data_view" : first;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (uri.getPathSegments().size() > 1) {
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		long id = db.insert(table, null, values);
		if ("raw_contacts".equals(table)) {
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
		}
		// as the phone's provider does: the observers of the contacts hear of the change
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
