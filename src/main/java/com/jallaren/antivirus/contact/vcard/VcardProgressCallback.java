/*
 * The importer calls onStart, then onProgress any number of times, then onFinish.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * Told by VCardImporter when an import starts, after each card and when it ends.
 */
public interface VcardProgressCallback {

    void onStart();

    void onProgress(VcardProgress progress);

    void onFinish();
}
