/*
 * Inserts contacts through the ContentResolver the way a contacts app does. Each contact is one
 * raw contact with a null account, followed by one Data row per field, each tied to the raw
 * contact's id.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/** Contacts as the phone's contacts app adds them, through the contacts provider. */
public class TestContacts {

	/** Adds a person with a phone number and, when given, an e-mail address. */
	public static void addContact(ContentResolver resolver, String name, String phone, String email) {
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_NAME);
		// The id parsed from the returned URI links the data rows to this raw contact.
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		insertData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, name);
		insertData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
		// A null email adds no row, leaving the contact with a name and a number only.
		if (email != null) {
			insertData(resolver, id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email);
		}
	}

	private static void insertData(ContentResolver resolver, long rawId, String mimeType, String value) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(Data.DATA1, value);
		// DATA2 is the type column for phone and e-mail rows, where 2 is Phone.TYPE_MOBILE and
		// Email.TYPE_WORK.
		values.put(Data.DATA2, 2);
		resolver.insert(Data.CONTENT_URI, values);
	}
}
