/*
 * Bound to the worker thread's looper; any message calls handlePackage with an empty name, which
 * does nothing.
 */
package com.jallaren.antivirus.protection;

import android.os.Handler;
import android.os.Message;

class WorkHandler extends Handler {
	final ProtectWorkThread worker;

	WorkHandler(ProtectWorkThread pwt) {
		super();
		this.worker = pwt;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			this.worker.handlePackage("");
		} catch (Exception e) {
		}
	}
}
