/*
 * Runs on a worker thread to build the cloud request packet for a CloudSession and store it in
 * session.packetData. If the session is still running afterwards, it posts message 1100 to the
 * session handler; otherwise it drops the packet.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.accounts.OperationCanceledException;

import com.jallaren.antivirus.cloud.request.CloudRequestBuilder;
import com.jallaren.antivirus.util.LogUtil;

class CloudRequestTask implements Runnable {

	final CloudSession session;

	CloudRequestTask(CloudSession session) {
		this.session = session;
	}
	public void run() {
		try {
			LogUtil.logDebug("CloudHandler", "begin CloudRequest");
			CloudRequestBuilder requestBuilder = new CloudRequestBuilder(
					session, session.getRequestParams(), session.items, session.context);
			session.packetData = requestBuilder.buildCertPacket();
			LogUtil.logDebug("CloudHandler", "end CloudRequest");
		} catch (OperationCanceledException e) {

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (session.isRunning) {
			// notify that the request packet is ready
			session.handler.sendMessage(session.handler.obtainMessage(1100));
		} else {
			// A session stopped while building keeps no packet, so nothing later sends stale data.
			session.packetData = null;
		}
	}
}
