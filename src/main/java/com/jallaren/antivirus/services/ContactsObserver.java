/*
 * On each contacts change, posts a ContactsChangeTask on serviceHandler 30 seconds later in
 * uptime. The task is tagged with the service's lock object as its token, and the observer creates
 * that object on first use.
 */
package com.jallaren.antivirus.services;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;

class ContactsObserver extends ContentObserver {
    final MainService service;

    ContactsObserver(MainService mainservice, Handler handler) {
        super(handler);
        this.service = mainservice;
    }

    public void onChange(boolean flag) {
        if (service.lock == null)
            service.lock = new Object();
        service.serviceHandler.postAtTime(new ContactsChangeTask(this),
                service.lock, 30 * 1000 + SystemClock.uptimeMillis());
    }
}
