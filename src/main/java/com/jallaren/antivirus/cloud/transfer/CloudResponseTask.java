/*
 * Runs on a worker thread to decompress the server reply in session.packetData and parse it into
 * session.response. Before parsing, it attaches the static current apk's name and version for
 * commands 12 and 14, and clears the protection need-report flag for command 32. Any exception
 * marks the session as not running. The task then posts message 1101 or stops the session and
 * reports an error, and calls finishTask.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.accounts.OperationCanceledException;

import com.jallaren.tools.Compressor;
import com.jallaren.antivirus.cloud.request.CloudResponse;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.util.LogUtil;

class CloudResponseTask implements Runnable {

	final CloudSession session;
	
	CloudResponseTask(CloudSession session) {
		this.session = session;
	}
	public void run() {
		try {
			LogUtil.logError("cloud", "parseResponse size=" + session.packetData.length / 1024
					+ "k");
			byte[] xml = Compressor.decompress(session.packetData);
			if (xml != null) {
				// Both branches release the compressed bytes once decompression has been tried,
				// whatever it returned.
				session.packetData = null;
			} else {
				session.packetData = null;
			}

			if (!session.isRunning) {
				// This early return skips the message, stop/notifyError and finishTask steps at
				// the end of run.
				return;
			}

			session.response = new CloudResponse(session, xml,
					session.context, session.items);
			LogUtil.logDebug("Cloud", new String(xml, "utf-8"));

			if (CloudSession.currentApk != null)  {
				// commands that carry the current apk
				if (session.command == 12
						|| session.command == 14){
					session.response.setApkInfo(CloudSession.currentApk.getName(),
							CloudSession.currentApk.getVersionName());
				}
			}
			
			LogUtil.logDebug("cloud", "CLOUD_COMMAND_ADD_PROTECTION");
			
			// add protection command
			if (session.command == 32) {
				ProtectionManager.getInstance(session.context).clearNeedReport();
			}
			
			LogUtil.logDebug("cloud", "parseResponse");
			session.response.parse();
		} catch (OperationCanceledException e) {
			// Clearing isRunning here sends control to the stop-and-error branch below rather than
			// the completion message.
			session.isRunning = false;
			LogUtil.logDebug("cloud", "OperationCanceledException");
		} catch (Exception e) {
			session.isRunning = false;
			LogUtil.logDebug("cloud", "Exception e");
			e.printStackTrace();
		}

		if (session.isRunning) {
			LogUtil.logDebug("cloud", "obtainMessage(MessageDefine.CLOUD_PARSE_PACKET_COMPLETED)");
			// parse packet completed
			session.handler.sendMessage(session.handler.obtainMessage(1101));
			
		}else {
			
			LogUtil.logDebug("cloud", "mIsRun == false");
			session.stop();
			session.notifyError();
		}
		// Reached on every path except the early return above, after either the completion message
		// or the error report.
		session.finishTask();
		
	}
}
