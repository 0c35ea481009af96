/*
 * Implements VCardHandler so a parser can push cards into it. onStart and onEnd pass through to
 * the progress listeners. onEntry decides whether to insert a card, inserts it row by row, records
 * its name in the shared name mapper and reports progress. Each inserted card becomes one raw
 * contact with no account, plus one Data row for the name, each number and each address. Every
 * text value passes through clean, which applies the charset conversion and the newline rule set
 * in the constructor.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.jallaren.antivirus.contact.ContactUtils;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each card that the parser reads into the contacts provider as a new raw contact with
 * its name, phone numbers and e-mail addresses. A card whose name the name mapper already knows
 * is skipped.
 */
public class VCardImporter implements VCardHandler {

    private final ContentResolver resolver;
    private final String sourceCharset;
    private final String targetCharset;
    private final boolean strictLineBreaking;
    private ContactNameMapper nameMapper = null;
    /**
     * Listeners are called in the order added, for start, each card and finish.
     */
    private final List<VcardProgressCallback> listeners = new ArrayList<VcardProgressCallback>();

    /**
     * Values read as sourceCharset are turned into targetCharset when both are given and differ.
     * Without strictLineBreaking, "\r\n" and "\r" in values become "\n". vcardType is one of
     * VCardConfig's types; the generic types that VCardUtils names need nothing of the importer.
     */
    public VCardImporter(Context context, ContentResolver resolver, String sourceCharset,
            String targetCharset, boolean strictLineBreaking, int vcardType) {
        this.resolver = resolver;
        this.sourceCharset = sourceCharset;
        this.targetCharset = targetCharset;
        this.strictLineBreaking = strictLineBreaking;
    }

    public void setNameMapper(ContactNameMapper nameMapper) {
        this.nameMapper = nameMapper;
    }

    public void addProgressListener(VcardProgressCallback listener) {
        listeners.add(listener);
    }

    @Override
    public void onStart() {
        for (VcardProgressCallback listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onEntry(VCard vcard) {
        String name = getDisplayName(vcard);
        // A card is inserted when it has no name, when no mapper is set, or when the mapper has
        // not seen its name. Cards without a name are therefore never treated as duplicates.
        if (TextUtils.isEmpty(name) || nameMapper == null || !nameMapper.contains(name)) {
            long rawContactId = insert(vcard, name);
            // Only a successful insert with a name is recorded, so a second card named "Ann" in
            // the same file is then skipped.
            if (rawContactId >= 0 && !TextUtils.isEmpty(name) && nameMapper != null) {
                nameMapper.add(name, rawContactId);
            }
        }
        // Progress is reported for every card, skipped or inserted, so listener counts follow
        // cards read, not contacts created.
        VcardProgress progress = new VcardProgress(VcardProgress.increment());
        for (VcardProgressCallback listener : listeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onEnd() {
        for (VcardProgressCallback listener : listeners) {
            listener.onFinish();
        }
    }

    /** FN, else the parts of N; null when the card has neither. */
    private String getDisplayName(VCard vcard) {
        FormattedName fn = vcard.getFormattedName();
        if (fn != null && !TextUtils.isEmpty(fn.getValue())) {
            // The formatted name wins whenever it is present; the N parts are used only when FN is
            // missing or empty.
            return clean(fn.getValue()).trim();
        }
        StructuredName n = vcard.getStructuredName();
        if (n == null) {
            return null;
        }
        // Parts are joined with single spaces in the order prefix, given, middle, family, suffix.
        // Example: prefix "Dr", given "Ann", family "Lee" gives "Dr Ann Lee".
        StringBuilder sb = new StringBuilder();
        append(sb, n.getPrefixes());
        append(sb, n.getGiven());
        append(sb, n.getAdditionalNames());
        append(sb, n.getFamily());
        append(sb, n.getSuffixes());
        // Returns null rather than "" when every part was empty.
        return sb.length() > 0 ? clean(sb.toString()) : null;
    }

    private static void append(StringBuilder sb, List<String> parts) {
        for (String part : parts) {
            append(sb, part);
        }
    }

    /**
     * An empty part adds nothing, so no double spaces appear where a part is missing; each part is
     * trimmed before it is added.
     */
    private static void append(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part.trim());
        }
    }

    /** Returns the new raw contact's id, -1 when the provider refused it. */
    private long insert(VCard vcard, String displayName) {
        ContentValues values = new ContentValues();
        // Null account type and name make a local raw contact that is not tied to any sync
        // account.
        values.putNull(RawContacts.ACCOUNT_TYPE);
        values.putNull(RawContacts.ACCOUNT_NAME);
        Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
        // When the provider refuses the raw contact, no Data rows are written, and -1 tells
        // onEntry not to record the name.
        if (rawContactUri == null) {
            return -1;
        }
        long rawContactId = ContentUris.parseId(rawContactUri);

        StructuredName n = vcard.getStructuredName();
        // A name row is written when a display name or an N exists. displayName may be null here,
        // which stores a null DISPLAY_NAME beside the N parts.
        if (!TextUtils.isEmpty(displayName) || n != null) {
            values = newRow(rawContactId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
            if (n != null) {
                values.put(CommonDataKinds.StructuredName.GIVEN_NAME, clean(n.getGiven()));
                values.put(CommonDataKinds.StructuredName.FAMILY_NAME, clean(n.getFamily()));
                // Several middle names, prefixes or suffixes are joined with spaces into one
                // column; an empty list stores null.
                values.put(CommonDataKinds.StructuredName.MIDDLE_NAME, clean(join(n.getAdditionalNames())));
                values.put(CommonDataKinds.StructuredName.PREFIX, clean(join(n.getPrefixes())));
                values.put(CommonDataKinds.StructuredName.SUFFIX, clean(join(n.getSuffixes())));
            }
            resolver.insert(Data.CONTENT_URI, values);
        }

        for (Telephone tel : vcard.getTelephoneNumbers()) {
            // A TEL may hold plain text or a tel URI. The text form is preferred, and a TEL with
            // neither is skipped.
            String number = tel.getText() != null ? tel.getText()
                    : (tel.getUri() != null ? tel.getUri().getNumber() : null);
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            values = newRow(rawContactId, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Phone.NUMBER, clean(number));
            // VCardUtils turns the TEL's TYPE parameters into the single provider type code stored
            // in the row.
            values.put(CommonDataKinds.Phone.TYPE, VCardUtils.toPhoneType(tel.getTypes()));
            resolver.insert(Data.CONTENT_URI, values);
        }

        for (Email email : vcard.getEmails()) {
            // Addresses are cleaned and typed the same way as numbers; an empty address writes no
            // row.
            if (TextUtils.isEmpty(email.getValue())) {
                continue;
            }
            values = newRow(rawContactId, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Email.ADDRESS, clean(email.getValue()));
            values.put(CommonDataKinds.Email.TYPE, VCardUtils.toEmailType(email.getTypes()));
            resolver.insert(Data.CONTENT_URI, values);
        }
        // The results of the Data inserts are not checked, so the id is returned even if some rows
        // were not stored.
        return rawContactId;
    }

    private static ContentValues newRow(long rawContactId, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        return values;
    }

    private static String join(List<String> parts) {
        // An empty list gives null rather than "", so the provider column holds null instead of an
        // empty string.
        return parts.isEmpty() ? null : TextUtils.join(" ", parts);
    }

    private String clean(String value) {
        if (value == null) {
            return null;
        }
        // The value's bytes are encoded in sourceCharset and read again as targetCharset. Example:
        // with source ISO-8859-1 and target UTF-8, "Ã©" becomes "é". Names are compared ignoring
        // case, so "utf-8" and "UTF-8" skip the conversion.
        if (sourceCharset != null && targetCharset != null && !sourceCharset.equalsIgnoreCase(targetCharset)) {
            try {
                value = new String(value.getBytes(sourceCharset), targetCharset);
            } catch (UnsupportedEncodingException e) {
                // an unknown charset leaves the value as read
            }
        }
        // With strictLineBreaking the value keeps its line breaks as read.
        return strictLineBreaking ? value : ContactUtils.normalizeNewlines(value);
    }
}
