/*
 * Holds the contacts provider URIs that the vCard code queries and opens. Both constants hold the
 * same Contacts.CONTENT_URI value.
 */
package com.jallaren.antivirus.contact.vcard;

import android.net.Uri;
import android.provider.ContactsContract;

public class VcardConstants {

    /** The phone's contacts: one row per person, with "_id" and "display_name". */
    public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    /** Viewed with ACTION_VIEW, opens the contacts app's list. */
    public static final Uri VIEW_URI = ContactsContract.Contacts.CONTENT_URI;
}
