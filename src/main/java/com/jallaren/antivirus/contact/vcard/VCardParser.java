/*
 * Parses vCard text in three steps over one decoded string. readAll decodes the bytes with a
 * single charset, and checkStructure checks that BEGIN and END lines pair up. The ez-vcard reader
 * then yields the cards one at a time to the handler, between onStart and onEnd. getVersion, which
 * VCardParserV30 overrides, sets both the reader's dialect and the version that each card must
 * carry. The cancelled field is volatile, so a cancel() from another thread stops the loop before
 * the next card.
 */
package com.jallaren.antivirus.contact.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.ParseWarning;
import ezvcard.io.text.VCardReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * Reads vCard 2.1 text and hands each card to a VCardHandler. The text itself is read by
 * ez-vcard; this class checks the card structure around it and the version of each card. A card
 * of another version ends the parse with a VCardVersionException before it reaches the handler,
 * so that the caller can read the file again with VCardParserV30.
 */
public class VCardParser {

    /**
     * Supplies the charset name when parse is given none.
     */
    private final VCardConfig config;
    /**
     * Once true it stays true for this parser, because parse only ORs its argument into it.
     */
    private volatile boolean cancelled = false;

    public VCardParser(VCardConfig config) {
        this.config = config;
    }

    /** The version of the cards that this parser reads. */
    protected VCardVersion getVersion() {
        return VCardVersion.V2_1;
    }

    /**
     * Parses the whole stream with charset (the config's when null). The parse stops before the
     * next card when cancelled is true, when cancel() is called, or when VcardProgress is no
     * longer running.
     */
    public void parse(InputStream is, String charset, VCardHandler handler, boolean cancelled)
            throws IOException, VCardException {
        this.cancelled = this.cancelled || cancelled;
        // Charset.forName throws for an unknown name, before any input is read.
        Charset cs = Charset.forName(charset != null ? charset : config.getCharset());
        String text = readAll(is, cs);
        // Runs on the whole text before onStart, so a structure error reaches the caller before
        // the handler has been told anything.
        checkStructure(text);

        VCardReader reader = new VCardReader(new StringReader(text), getVersion());
        // Quoted-printable values are decoded with the same charset as the file text.
        reader.setDefaultQuotedPrintableCharset(cs);
        try {
            handler.onStart();
            // Checked before each card, so a cancel that arrives during onEntry lets that card
            // finish and stops before the next one.
            while (!this.cancelled && VcardProgress.isRunning()) {
                VCard vcard = reader.readNext();
                // Null means the reader has no more cards.
                if (vcard == null) {
                    break;
                }
                for (ParseWarning warning : reader.getWarnings()) {
                    // ez-vcard skips a line that is not "name:value" and reports it without a
                    // property name.
                    if (warning.getPropertyName() == null && Integer.valueOf(27).equals(warning.getCode())) {
                        throw new VCardException(warning.getMessage());
                    }
                }
                // Example: a VERSION:3.0 card read by this class throws here. Cards before it have
                // already gone to onEntry, and onEnd is not called.
                if (vcard.getVersion() != getVersion()) {
                    throw new VCardVersionException("vCard version " + vcard.getVersion()
                            + " is not " + getVersion());
                }
                handler.onEntry(vcard);
            }
            // Reached at the end of input and also on cancel, so the handler sees onEnd in both
            // cases.
            handler.onEnd();
        } finally {
            // Runs on every path, including the exceptions thrown inside the loop.
            reader.close();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Decodes the whole stream into memory in chunks of 4096 chars. read returns -1 at the end of
     * the stream, which ends the loop.
     */
    private static String readAll(InputStream is, Charset cs) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, cs));
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = br.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    /**
     * Every BEGIN:VCARD must have its END:VCARD, and a card may hold another only as the value of
     * a 2.1 AGENT property.
     */
    private static void checkStructure(String text) throws VCardException {
        // Tracks nesting depth line by line. previous is the last non-blank trimmed line and is
        // used for the AGENT exception. Example: "AGENT:" followed by BEGIN:VCARD inside a card
        // raises depth to 2 and passes, while BEGIN:VCARD right after "N:x" inside a card throws
        // VCardNestedException.
        int depth = 0;
        int lineNumber = 0;
        String previous = "";
        BufferedReader br = new BufferedReader(new StringReader(text));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                lineNumber++;
                String trimmed = line.trim();
                // Blank lines are skipped and never become previous, so a blank line may sit
                // between AGENT and its BEGIN.
                if (trimmed.length() == 0) {
                    continue;
                }
                if (trimmed.equalsIgnoreCase("BEGIN:VCARD")) {
                    if (depth > 0 && !previous.toUpperCase().startsWith("AGENT")) {
                        throw new VCardNestedException("Nested vCard at line " + lineNumber);
                    }
                    depth++;
                } else if (trimmed.equalsIgnoreCase("END:VCARD")) {
                    if (depth == 0) {
                        throw new VCardException("END:VCARD without BEGIN:VCARD at line " + lineNumber);
                    }
                    depth--;
                }
                previous = trimmed;
            }
        } catch (IOException e) {
            // reading a String does not fail
        }
        // Example: BEGIN, then AGENT, BEGIN, then a single END leaves depth at 1 and fails here.
        if (depth > 0) {
            throw new VCardException("vCard not closed at the end of the file");
        }
    }
}
