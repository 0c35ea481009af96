/*
 * Refreshes the scan engine's virus database on its own thread, using the application context, so
 * that onCreate does not wait for it.
 */
package com.jallaren.antivirus.services;

import com.jallaren.antivirus.scan.ScanEngine;

class BackgroundInitThread extends Thread {
    final MainService service;

    BackgroundInitThread(MainService mainservice) {
        super();
        this.service = mainservice;
    }

    public void run() {
        ScanEngine.getInstance(service.context.getApplicationContext()).refreshVirusDb();
    }
}
