/*
 * Raised from VCardParser.parse on the first card whose version differs from getVersion(). The
 * cards before it have already reached the handler.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * A card has a version that the parser in use does not read; another parser may.
 */
public class VCardVersionException extends VCardException {

    public VCardVersionException(String message) {
        super(message);
    }
}
