/*
 * Converts card type numbers from VCardConfig into ez-vcard versions. It also converts the
 * contacts provider's phone and e-mail type constants into vCard TYPE parameters and back. Each
 * direction is a fixed lookup with a default for anything unmatched.
 */
package com.jallaren.antivirus.contact.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;

import java.util.List;

/**
 * Names of card types, and the mapping of phone and e-mail types between the contacts provider
 * and vCard TYPE values.
 */
public class VCardUtils {

    /**
     * "v30_generic" gives the 3.0 type; "default", "v21_generic" and any other name the 2.1 type.
     */
    public static int getTypeFromName(String name) {
        // The name is compared ignoring case, so "V30_GENERIC" also selects 3.0. A null name falls
        // through to 2.1.
        if ("v30_generic".equalsIgnoreCase(name)) {
            return VCardConfig.VCARD_TYPE_V30_GENERIC;
        }
        return VCardConfig.VCARD_TYPE_V21_GENERIC;
    }

    static VCardVersion getVersion(int type) {
        // Any type other than the 3.0 constant, including unknown values, maps to 2.1.
        return type == VCardConfig.VCARD_TYPE_V30_GENERIC ? VCardVersion.V3_0 : VCardVersion.V2_1;
    }

    /** A TEL's TYPE values as a Phone.TYPE_*; a number without a type is a home number. */
    static int toPhoneType(List<TelephoneType> types) {
        // The checks run in priority order: CELL wins over everything, then PAGER, then WORK (with
        // or without fax), then fax alone. Example: [WORK, FAX] gives TYPE_FAX_WORK and [FAX]
        // gives TYPE_FAX_HOME. [VOICE] gives TYPE_OTHER, because that list is not empty and holds
        // no HOME.
        boolean fax = types.contains(TelephoneType.FAX);
        if (types.contains(TelephoneType.CELL)) {
            return Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return Phone.TYPE_PAGER;
        }
        if (types.contains(TelephoneType.WORK)) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        }
        if (fax) {
            return Phone.TYPE_FAX_HOME;
        }
        if (types.contains(TelephoneType.HOME) || types.isEmpty()) {
            return Phone.TYPE_HOME;
        }
        return Phone.TYPE_OTHER;
    }

    /** The TYPE values written for a Phone.TYPE_*. */
    static TelephoneType[] toTelephoneTypes(int type) {
        // Each result maps back to the same constant through toPhoneType; for example
        // TYPE_FAX_HOME gives [HOME, FAX], which reads back as TYPE_FAX_HOME. Any other type is
        // written as VOICE and reads back as TYPE_OTHER.
        switch (type) {
        case Phone.TYPE_MOBILE:
            return new TelephoneType[] { TelephoneType.CELL };
        case Phone.TYPE_HOME:
            return new TelephoneType[] { TelephoneType.HOME };
        case Phone.TYPE_WORK:
            return new TelephoneType[] { TelephoneType.WORK };
        case Phone.TYPE_FAX_WORK:
            return new TelephoneType[] { TelephoneType.WORK, TelephoneType.FAX };
        case Phone.TYPE_FAX_HOME:
            return new TelephoneType[] { TelephoneType.HOME, TelephoneType.FAX };
        case Phone.TYPE_PAGER:
            return new TelephoneType[] { TelephoneType.PAGER };
        default:
            return new TelephoneType[] { TelephoneType.VOICE };
        }
    }

    /** An EMAIL's TYPE values as an Email.TYPE_*. */
    static int toEmailType(List<EmailType> types) {
        // HOME is checked first, so a list with both WORK and HOME gives TYPE_HOME. INTERNET alone
        // gives TYPE_OTHER.
        if (types.contains(EmailType.HOME)) {
            return Email.TYPE_HOME;
        }
        if (types.contains(EmailType.WORK)) {
            return Email.TYPE_WORK;
        }
        return Email.TYPE_OTHER;
    }

    static EmailType toEmailType(int type) {
        // Types other than home and work, such as TYPE_OTHER, are written as INTERNET, which
        // toEmailType(List) reads back as TYPE_OTHER.
        switch (type) {
        case Email.TYPE_HOME:
            return EmailType.HOME;
        case Email.TYPE_WORK:
            return EmailType.WORK;
        default:
            return EmailType.INTERNET;
        }
    }
}
