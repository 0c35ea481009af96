/*
 * Thrown by VCardParser's structure check when a card opens inside another card without an AGENT
 * line before it.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * A card begins inside another card (other than as a 2.1 AGENT value).
 */
public class VCardNestedException extends VCardNotSupportedException {

    public VCardNestedException(String message) {
        super(message);
    }
}
