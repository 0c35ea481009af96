/*
 * Runs on its own thread at service start when the account status is "0". It starts the default
 * protocol with the service context and records a launch event through GAAdapter.
 */
package com.jallaren.antivirus.services;

import com.jallaren.antivirus.adapter.GAAdapter;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;

class StartupReportThread extends Thread {
    final MainService service;

    StartupReportThread(MainService mainservice) {
        super();
        this.service = mainservice;
    }

    public void run() {
        ProtocolStarter.startDefault(null, service.context);
        GAAdapter.trackEvent("CATEGORY", "launch_event16");
    }
}
