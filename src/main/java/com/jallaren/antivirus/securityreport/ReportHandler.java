/*
 * Handler on the looper that built the virus report; it is given to the scan controller together
 * with the listener, and its handleMessage ignores every message.
 */
package com.jallaren.antivirus.securityreport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ReportHandler extends Handler{

	final VirusScanReport report;
	
	ReportHandler(VirusScanReport virusScanReport, Looper looper) {
		super(looper);
		this.report = virusScanReport;
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
