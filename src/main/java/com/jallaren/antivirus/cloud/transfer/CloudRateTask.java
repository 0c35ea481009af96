/*
 * Builds the rate request packet on a worker thread into session.packetData. It posts 1100 for the
 * handler to send the packet while the session runs, and drops the packet otherwise.
 */
package com.jallaren.antivirus.cloud.transfer;

import com.jallaren.antivirus.cloud.request.CloudRequestBuilder;

/**
 * Builds the rate packet for the shared static CloudSession.currentApk.
 */
class CloudRateTask implements Runnable {
	
	final CloudSession session;
	
	CloudRateTask(CloudSession session) {
		this.session = session;
	}

	public void run() {
		try {
			// Throws OperationCanceledException if the session already stopped; the exception is
			// caught below and packetData is left unchanged.
			CloudRequestBuilder requestBuilder = new CloudRequestBuilder(
					session.getRequestParams(), session.context);
			session.packetData = requestBuilder
					.buildRatePacket(CloudSession.currentApk);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Checked after building, so a stop during the build discards the result and sends
		// nothing.
		if (session.isRunning) {
			// notify that the request packet is ready
			session.handler.sendMessage(session.handler.obtainMessage(1100));
		} else {
			session.packetData = null;
		}
	}
}
