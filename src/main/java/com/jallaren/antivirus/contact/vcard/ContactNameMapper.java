/*
 * Wraps a caller-supplied map from trimmed display name to contact ids. contains tests a name
 * before an import, and add records each imported name once its raw contact exists, asking the
 * provider for the joined contact id. Because the map is shared, names added during one import are
 * seen by later contains calls in the same run. That also stops duplicates within a single file.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The display names of the contacts on the phone, each with its contact ids, so that an import
 * does not add a person whose name is already there. The map is the caller's (its keys are
 * trimmed names, compared as its comparator says); names imported are added to it.
 */
public class ContactNameMapper {

    private final ContentResolver resolver;
    private final TreeMap<String, List<Integer>> nameToIds;

    /**
     * The raw TreeMap is kept as given; its comparator decides whether, say, "Ann" and "ann" count
     * as the same name.
     */
    public ContactNameMapper(ContentResolver resolver, TreeMap nameToIds) {
        this.resolver = resolver;
        this.nameToIds = nameToIds;
    }

    /**
     * Trimming matches the keys that add writes, so " Ann " and "Ann" are one name; name must not
     * be null.
     */
    boolean contains(String name) {
        return nameToIds.containsKey(name.trim());
    }

    /**
     * Records a name just imported as the raw contact rawContactId, with the id of the contact
     * that the provider joined it to when the provider tells it.
     */
    void add(String name, long rawContactId) {
        Integer contactId = null;
        Uri uri = Uri.withAppendedPath(RawContacts.CONTENT_URI, String.valueOf(rawContactId));
        Cursor cursor = resolver.query(uri, new String[] { RawContacts.CONTACT_ID }, null, null, null);
        if (cursor != null) {
            try {
                // When the row is missing or its CONTACT_ID is null, no id is recorded.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    contactId = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        String key = name.trim();
        List<Integer> ids = nameToIds.get(key);
        // The name is registered even without an id, so an empty list still makes contains true
        // and later cards with this name are skipped.
        if (ids == null) {
            ids = new ArrayList<Integer>();
            nameToIds.put(key, ids);
        }
        if (contactId != null) {
            ids.add(contactId);
        }
    }
}
