/*
 * Wraps ContactMainActivity.startBackup so it can be posted or scheduled; run() makes only that
 * call.
 */
package com.jallaren.antivirus.contact.ui;

class StartBackupRunnable implements Runnable {
    final ContactMainActivity activity;

    @Override
    public void run() {
        activity.startBackup();
    }
    StartBackupRunnable(ContactMainActivity mainActivity) {
        activity=mainActivity;
    }
}
