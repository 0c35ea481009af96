/*
 * The counter is guarded by the class lock and the running flag is volatile, so every thread reads
 * current values. Each instance only carries a snapshot of the position.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * The progress of the running vCard import, shared by the import thread, the parser and the
 * importer: how many cards have been handled, and whether the import may go on (a cancel sets
 * running to false and the parser stops before the next card). An instance is one step of it,
 * handed to the progress callbacks.
 */
public class VcardProgress {

    private static int count = 0;
    private static volatile boolean running = false;

    /** Cards handled (imported or skipped) when this step was reported. */
    public final int position;

    VcardProgress(int position) {
        this.position = position;
    }

    public static synchronized void resetCount() {
        count = 0;
    }

    static synchronized int increment() {
        // Returns the new count, so after resetCount the first call returns 1.
        return ++count;
    }

    public static synchronized int getCount() {
        return count;
    }

    /** Clears the running state that an earlier import left. */
    public static void resetState() {
        // Has the same effect as setRunning(false).
        running = false;
    }

    public static void setRunning(boolean value) {
        running = value;
    }

    public static boolean isRunning() {
        return running;
    }
}
