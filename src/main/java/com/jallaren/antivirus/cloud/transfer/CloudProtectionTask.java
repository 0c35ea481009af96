/*
 * Builds the protection request packet, which needs no currentApk; start() runs this task for
 * command 32. Like the other tasks, it posts 1100 when the session is still running and otherwise
 * drops the packet.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.accounts.OperationCanceledException;

import com.jallaren.antivirus.cloud.request.CloudRequestBuilder;

/**
 * Builds the protection packet and follows the same hand-off rule as the other packet tasks.
 */
class CloudProtectionTask implements Runnable {

	final CloudSession session;
	
	CloudProtectionTask(CloudSession session) {
		this.session = session;
	}
	
	public void run() {
		try {
			// build protection packet
			CloudRequestBuilder requestBuilder = new CloudRequestBuilder(
					session.getRequestParams(), session.context);
			session.packetData = requestBuilder.buildProtectionPacket();
		} catch (OperationCanceledException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also reached after cancellation or any exception, when packetData was not reassigned by
		// this run.
		if (session.isRunning) {
			// notify that the request packet is ready
			session.handler.sendMessage(session.handler.obtainMessage(1100));
		} else {
			session.packetData = null;
		}
	}
	
}
