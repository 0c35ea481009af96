/*
 * Callback contract of one parse: onStart once, onEntry for each card, then onEnd.
 */
package com.jallaren.antivirus.contact.vcard;

import ezvcard.VCard;

/**
 * Receives the cards that a VCardParser reads, in file order.
 */
public interface VCardHandler {

    void onStart();

    void onEntry(VCard vcard);

    /** After the last card, or after a cancel; not after an exception. */
    void onEnd();
}
