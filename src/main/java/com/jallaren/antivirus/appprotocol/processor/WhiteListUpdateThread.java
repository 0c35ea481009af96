/*
 * Installs a downloaded whitelist off the main thread. It posts 3002, restores the bundled raw
 * whitelist to its storage path, and runs DbUpdater.updateWhiteList with the processor's file name
 * and version. It then posts 3004 for a zero result or 3005 otherwise, which
 * WhiteListDownloadHandler passes to the callback.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.os.Message;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.update.DbUpdater;
import com.jallaren.antivirus.scan.VirusDbPaths;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.util.FileUtil;

import java.io.File;
import java.io.IOException;

class WhiteListUpdateThread extends Thread {
	final WhiteListDownloadProcessor owner;

	WhiteListUpdateThread(WhiteListDownloadProcessor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		LogUtil.logDebug("AVService", "run() Start update local AVWhiteList file.");

		// Without a handler or appValue it returns silently, so the callback is never called.
		if (null == owner.handler || null == owner.appValue)
			return;

		Message msg = owner.handler.obtainMessage(3002);
		owner.handler.sendMessage(msg);

		try {
			// A failed copy is only printed, and the update still runs.
			FileUtil.copyRawResource(owner.context, R.raw.nqwhitelist,new File(VirusDbPaths.getWhitelistPath(owner.context)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.logError("avwhilteDB", "--update----"+owner.fileName+"--"+owner.version+owner.background);
		int result = new DbUpdater(owner.context, owner.handler).updateWhiteList(
				owner.fileName, owner.version, owner.background);

		Message over;
		if (result == 0) {
			over = owner.handler.obtainMessage(3004);
		} else {
			over = owner.handler.obtainMessage(3005);
		}

		LogUtil.logDebug("AVService", "update local av whitelist result : " + result);
		owner.handler.sendMessage(over);
	}

}
