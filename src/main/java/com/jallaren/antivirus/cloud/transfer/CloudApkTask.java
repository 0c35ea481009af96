/*
 * Builds the apk request packet on a worker thread and stores it in session.packetData. If the
 * session is still running, it posts message 1100 so the handler sends the packet; otherwise the
 * packet is dropped.
 */
package com.jallaren.antivirus.cloud.transfer;

import com.jallaren.antivirus.cloud.request.CloudRequestBuilder;

/**
 * Builds the apk packet for the shared static CloudSession.currentApk, not for a per-session apk.
 */
class CloudApkTask implements Runnable {
	
	final CloudSession session;
	
	CloudApkTask(CloudSession session) {
		this.session = session;
	}
	public void run() {
		try {
			// build common apk packet
			CloudRequestBuilder requestBuilder = new CloudRequestBuilder(
					session.getRequestParams(), session.context);
			session.packetData = requestBuilder
					.buildApkPacket(CloudSession.currentApk);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exceptions are only printed, so a failed build still sends 1100 while running.
		if (session.isRunning) {
			// notify that the request packet is ready
			session.handler.sendMessage(session.handler.obtainMessage(1100));
		} else {
			session.packetData = null;
		}
	}
}
