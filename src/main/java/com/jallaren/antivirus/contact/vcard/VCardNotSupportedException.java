/*
 * Parent of VCardNestedException; it marks input that is well formed but that the import does not
 * handle.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * The vCard data is well formed but uses something that the import does not support.
 */
public class VCardNotSupportedException extends VCardException {

    public VCardNotSupportedException(String message) {
        super(message);
    }
}
