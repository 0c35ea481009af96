/*
 * Drives a pull-style export. The caller adds handlers, calls init, loops exportNext while isDone
 * is false, then calls terminate. init opens one cursor over all contacts sorted by id. Each
 * exportNext builds one card from that contact's data rows and passes it to every handler. The
 * ScribeIndex is created once and reused by all writers. Errors surface as a false result together
 * with getErrorMessage.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.jallaren.antivirus.R;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.ScribeIndex;
import ezvcard.property.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the phone's contacts, one per exportNext(), into vCards (display name, name parts, phone
 * numbers, e-mail addresses) and hands each to its handlers, which write them out.
 */
public class VCardExporter {

    /** ez-vcard's property scribes, shared by every export's writers. */
    private static ScribeIndex scribeIndex = null;

    private final Context context;
    private final ContentResolver resolver;
    private final VCardVersion version;
    private final boolean careHandlerErrors;
    private final List<ExportWriterHandler> handlers = new ArrayList<ExportWriterHandler>();
    private Cursor cursor = null;
    private String errorMessage = "";

    /** Sets up what every export shares; called before the first exporter is made. */
    public static synchronized void prepare() {
        if (scribeIndex == null) {
            scribeIndex = new ScribeIndex();
        }
    }

    static synchronized ScribeIndex getScribeIndex() {
        return scribeIndex;
    }

    /**
     * typeName names the card type (VCardUtils.getTypeFromName). With careHandlerErrors a handler
     * that fails stops the export; without, the export goes on.
     */
    public VCardExporter(Context context, String typeName, boolean careHandlerErrors) {
        // Calling prepare here guarantees the index exists before any handler's onInit asks for
        // it, even if the caller never called prepare.
        prepare();
        this.context = context;
        this.resolver = context.getContentResolver();
        // typeName is resolved in two steps through VCardUtils: first to a card type, then to the
        // ez-vcard version that every handler writes.
        this.version = VCardUtils.getVersion(VCardUtils.getTypeFromName(typeName));
        this.careHandlerErrors = careHandlerErrors;
    }

    public void addHandler(ExportWriterHandler handler) {
        handlers.add(handler);
    }

    VCardVersion getVersion() {
        return version;
    }

    /**
     * Reads the list of contacts and prepares the handlers. False, with the error message set,
     * when the contacts cannot be read.
     */
    public boolean init() {
        // Sorting by _ID gives the same export order on every run, in ascending contact id.
        cursor = resolver.query(VcardConstants.CONTACTS_URI,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, Contacts._ID);
        // On a null cursor the handlers are never initialised; terminate still calls their
        // onTerminate, which then closes only the stream.
        if (cursor == null) {
            errorMessage = context.getString(R.string.contacts_error_no_exportable);
            return false;
        }
        for (ExportWriterHandler handler : handlers) {
            handler.onInit();
        }
        // With zero contacts the cursor is already past the end, so isDone is true at once and no
        // exportNext is needed.
        cursor.moveToFirst();
        return true;
    }

    public int getCount() {
        // 0 before init, after a failed init and after terminate.
        return cursor == null ? 0 : cursor.getCount();
    }

    public boolean isDone() {
        // Done when init failed, after terminate, or once the cursor has moved past the last
        // contact.
        return cursor == null || cursor.isAfterLast();
    }

    /** Exports the current contact and moves to the next one. */
    public boolean exportNext() {
        // The row is read before the cursor advances, so a handler failure still uses up this
        // contact; the next call exports the following one.
        VCard vcard = buildVCard(cursor.getLong(0), cursor.getString(1));
        cursor.moveToNext();
        for (ExportWriterHandler handler : handlers) {
            // Handlers run in the order added. With careHandlerErrors the first failure stops the
            // loop, so later handlers never see this card. Without it the false result is ignored
            // and true is returned.
            if (!handler.onEntryCreated(vcard) && careHandlerErrors) {
                errorMessage = context.getString(R.string.create_file_error);
                return false;
            }
        }
        return true;
    }

    public void terminate() {
        for (ExportWriterHandler handler : handlers) {
            handler.onTerminate();
        }
        // Handlers are terminated before the cursor closes. Nulling the cursor makes isDone true
        // and getCount 0 afterwards.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private VCard buildVCard(long contactId, String displayName) {
        VCard vcard = new VCard();
        if (!TextUtils.isEmpty(displayName)) {
            vcard.setFormattedName(displayName);
        }
        // One query per contact over the Data table, filtered by CONTACT_ID, so rows from every
        // raw contact joined into this contact end up in the same card.
        Cursor data = resolver.query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
                        Data.DATA5, Data.DATA6 },
                Data.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        // If the data query fails, the card keeps only the display name set above.
        if (data == null) {
            return vcard;
        }
        try {
            while (data.moveToNext()) {
                String mimeType = data.getString(0);
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Only the first structured-name row is used; any later one is ignored.
                    if (vcard.getStructuredName() == null) {
                        vcard.setStructuredName(toStructuredName(data));
                    }
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // For both phone and e-mail rows, DATA1 holds the number or address and DATA2
                    // its type code. Empty values are skipped so no blank TEL or EMAIL is written.
                    if (!TextUtils.isEmpty(data.getString(1))) {
                        vcard.addTelephoneNumber(data.getString(1),
                                VCardUtils.toTelephoneTypes(data.getInt(2)));
                    }
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    if (!TextUtils.isEmpty(data.getString(1))) {
                        vcard.addEmail(data.getString(1), VCardUtils.toEmailType(data.getInt(2)));
                    }
                }
            }
        } finally {
            data.close();
        }
        return vcard;
    }

    /** DATA2 given, DATA3 family, DATA4 prefix, DATA5 middle, DATA6 suffix. */
    private static StructuredName toStructuredName(Cursor data) {
        StructuredName n = new StructuredName();
        n.setGiven(data.getString(2));
        n.setFamily(data.getString(3));
        // Empty prefix, middle and suffix parts are left out rather than added as empty list
        // entries; given and family are set even when null.
        if (!TextUtils.isEmpty(data.getString(4))) {
            n.getPrefixes().add(data.getString(4));
        }
        if (!TextUtils.isEmpty(data.getString(5))) {
            n.getAdditionalNames().add(data.getString(5));
        }
        if (!TextUtils.isEmpty(data.getString(6))) {
            n.getSuffixes().add(data.getString(6));
        }
        return n;
    }
}
