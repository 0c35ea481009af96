/*
 * Installs a downloaded virus database off the main thread. It posts 3002, runs
 * DbUpdater.updateVirusDb with the response's lvfName and lvfVersion, then posts 3004 on a zero
 * result or 3005 otherwise, which LocalAvDbHandler turns into activity calls.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.os.Message;

import com.jallaren.antivirus.update.DbUpdater;
import com.jallaren.antivirus.util.LogUtil;

class LocalAvDbUpdateThread extends Thread {
	final LocalAvDbUpdateProcessor owner;

	LocalAvDbUpdateThread(LocalAvDbUpdateProcessor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		LogUtil.logDebug("AVService", "run() Start update local AVDB.");

		// Returns before posting anything, so no finish or failure message is sent.
		if (null == owner.handler || null == owner.appValue)
			return;

		Message msg = owner.handler.obtainMessage(3002);
		owner.handler.sendMessage(msg);

		DbUpdater updater = new DbUpdater(owner.context, owner.handler);
		int result = updater.updateVirusDb(owner.appValue.lvfName, owner.appValue.lvfVersion, owner.background);

		Message over;
		if (result == 0) {
			over = owner.handler.obtainMessage(3004);
		} else {
			over = owner.handler.obtainMessage(3005);
		}

		LogUtil.logDebug("AVService", "update local avdb result : " + result);
		owner.handler.sendMessage(over);
	}
	
}
