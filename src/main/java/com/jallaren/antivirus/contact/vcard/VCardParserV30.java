/*
 * Reads 3.0 cards through the whole VCardParser parse path. Only getVersion differs, and it
 * changes both the reader's dialect and the version check.
 */
package com.jallaren.antivirus.contact.vcard;

import ezvcard.VCardVersion;

/**
 * Reads vCard 3.0 text, as VCardParser reads 2.1.
 */
public class VCardParserV30 extends VCardParser {

    /**
     * Uses a default VCardConfig, so when parse gets a null charset the charset comes from that
     * config.
     */
    public VCardParserV30() {
        super(new VCardConfig());
    }

    @Override
    protected VCardVersion getVersion() {
        return VCardVersion.V3_0;
    }
}
