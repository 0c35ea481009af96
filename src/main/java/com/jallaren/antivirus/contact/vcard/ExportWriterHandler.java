/*
 * Receives calls from VCardExporter in the order onInit, onEntryCreated once per contact, then
 * onTerminate. It writes each card through one ez-vcard VCardWriter over the stream. onInit must
 * run before onEntryCreated, because the writer is created there.
 */
package com.jallaren.antivirus.contact.vcard;

import ezvcard.VCard;
import ezvcard.io.text.VCardWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Writes the exporter's cards, in its version, to a stream as UTF-8 text; closes the stream at
 * the end.
 */
public class ExportWriterHandler {

    private final VCardExporter exporter;
    private final OutputStream out;
    private VCardWriter writer = null;

    public ExportWriterHandler(VCardExporter exporter, OutputStream out) {
        this.exporter = exporter;
        this.out = out;
    }

    void onInit() {
        writer = new VCardWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")),
                exporter.getVersion());
        writer.setScribeIndex(VCardExporter.getScribeIndex());
        // With PRODID turned off, each card holds only the properties that the exporter built.
        writer.setAddProdId(false);
    }

    boolean onEntryCreated(VCard vcard) {
        try {
            writer.write(vcard);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    void onTerminate() {
        try {
            // Closing the writer also closes the stream beneath it. When onInit never ran, the
            // stream is closed directly so it is not left open.
            if (writer != null) {
                writer.close();
            } else {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
