/*
 * Checked exception carrying only the message passed in, so callers must catch or declare it.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * The vCard data cannot be read: a malformed line, a card that is not closed, or a version that
 * no parser accepts.
 */
public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
