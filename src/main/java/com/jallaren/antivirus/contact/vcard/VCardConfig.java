/*
 * Plain settings holder: getCharset always returns "UTF-8". The two int constants are the card
 * type values that the rest of the vCard code passes around.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * Settings of vCard reading and writing: the charset of the text, and the card types that
 * VCardUtils.getTypeFromName names.
 */
public class VCardConfig {

    /** vCard 2.1, as most phones write it. */
    public static final int VCARD_TYPE_V21_GENERIC = 0;

    /** vCard 3.0. */
    public static final int VCARD_TYPE_V30_GENERIC = 1;

    private final String charset = "UTF-8";

    public VCardConfig() {
    }

    public String getCharset() {
        return charset;
    }
}
