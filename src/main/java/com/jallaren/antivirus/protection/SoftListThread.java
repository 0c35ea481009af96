/*
 * Collects installed threat items on its own thread. When any are found, it sends them to the UI
 * handler as message 2001, with arg1 set to 7, the count in arg2 and the list as obj.
 */
package com.jallaren.antivirus.protection;

import android.os.Message;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.LogUtil;

import java.util.ArrayList;

class SoftListThread extends Thread {
	final ProtectWorkThread worker;
	SoftListThread(ProtectWorkThread pwt) {
		super();
		this.worker = pwt;
	}

	@Override
	public void run() {
		ArrayList list = AppHelper.getInstalledVirusItems(worker.context);
		LogUtil.logDebug("ProtectWorkThread", "list.size()= " + list.size());
		if (list != null && list.size() > 0) {
			Message msg = new Message();
			msg.what = 2001;
			msg.arg1 = 7;
			msg.arg2 = list.size();
			msg.obj = list;
			worker.uiHandler.sendMessage(msg);
		}
	}
}
