/*
 * A Runnable that a ContactsObserver hands to MainService's handler. At run time it reaches the
 * service, its handler, its lock and its context through the observer. It marks the contacts as
 * changed in contactPrefs and may start an automatic backup through a single static
 * ContactBackupManager shared by all runs.
 */
package com.jallaren.antivirus.services;

import android.content.Context;

import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.contact.ContactBackupManager;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumContact;
import com.jallaren.antivirus.util.PrefsHelper;

class ContactsChangeTask implements Runnable {
    /**
     * One manager for the automatic backups, so a backup still running is not started twice.
     */
    private static ContactBackupManager backupManager = null;

    final ContactsObserver observer;

    ContactsChangeTask(ContactsObserver contactsObserver) {
        this.observer = contactsObserver;
    }

    /**
     * Runs on the service's handler 30 s after a change. The tasks still waiting are for changes
     * already made, so they are dropped: this run covers them. The change is recorded for the
     * contacts screen; when automatic backup is on, an account is signed in and the week since
     * the last backup (next_remind_time) is over, the backup starts.
     */
    public void run() {
        MainService service = observer.service;
        // Only posts queued with service.lock as their token are removed. A null token would
        // remove every callback and message on that handler.
        service.serviceHandler.removeCallbacksAndMessages(service.lock);
        Context context = service.context;
        PrefsHelper prefs = NQSPFManager.getInstance(context).contactPrefs;
        // Written before the backup checks, so the flag is set even when no backup starts.
        prefs.putBoolean(EnumContact.contactChanged, true);
        if (prefs.getBoolean(EnumContact.need_auto_backup, false)
                && AccountUtils.isSignedIn(context)
                && System.currentTimeMillis() >= prefs.getLong(EnumContact.next_remind_time, 0L)) {
            if (backupManager == null) {
                // Created on the first backup with that run's context and reused by every later
                // run.
                backupManager = new ContactBackupManager(context);
            }
            backupManager.startBackupIfNeeded();
        }
    }
}
