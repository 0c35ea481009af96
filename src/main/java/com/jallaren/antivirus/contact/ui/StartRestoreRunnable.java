/*
 * Wraps ContactMainActivity.startRestore so it can be posted or scheduled; run() makes only that
 * call.
 */
package com.jallaren.antivirus.contact.ui;

class StartRestoreRunnable implements Runnable{
    final ContactMainActivity activity;

    @Override
    public void run() {
        activity.startRestore();
    }
    StartRestoreRunnable(ContactMainActivity mainActivity) {
        activity=mainActivity;
    }
}
