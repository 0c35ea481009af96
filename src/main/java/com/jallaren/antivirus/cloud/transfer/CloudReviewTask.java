/*
 * Builds the review request packet on a worker thread into session.packetData. It posts 1100 so
 * the handler sends the packet while the session runs, and drops the packet once the session has
 * stopped.
 */
package com.jallaren.antivirus.cloud.transfer;

import com.jallaren.antivirus.cloud.request.CloudRequestBuilder;

/**
 * Builds the review packet for the shared static CloudSession.currentApk.
 */
class CloudReviewTask implements Runnable {

	final CloudSession session;

	CloudReviewTask(CloudSession session) {
		this.session = session;
	}

	public void run() {
		try {
			// build review packet
			CloudRequestBuilder requestBuilder = new CloudRequestBuilder(
					session.getRequestParams(), session.context);
			session.packetData = requestBuilder
					.buildReviewPacket(CloudSession.currentApk);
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
