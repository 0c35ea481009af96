package com.jallaren.antivirus.services;

import com.jallaren.antivirus.scan.ScanController2;

class BackgroundInitThread extends Thread {
    final MainService service;

    BackgroundInitThread(MainService mainservice) {
        super();
        this.service = mainservice;
    }

    /**
     * Refreshes the virus database off the main thread when the service is created.
     */
    public void run() {
        ScanController2.getInstance(service.context.getApplicationContext()).refreshVirusDb();
    }
}
