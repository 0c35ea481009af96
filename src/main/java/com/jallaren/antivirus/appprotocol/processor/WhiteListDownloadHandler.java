/*
 * Passes the whitelist install outcome to the processor's UpdateCallback on the handler's looper:
 * 3004 calls onSuccess and 3005 calls onFailure. A null listener or any other what does nothing.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WhiteListDownloadHandler extends Handler {
	final WhiteListDownloadProcessor owner;

	WhiteListDownloadHandler(WhiteListDownloadProcessor owner, Looper looper) {
		super(looper);

		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3004:
			if (null != owner.listener) {
				owner.listener.onSuccess();
			}

			break;
		case 3005:
			if (null != owner.listener) {
				owner.listener.onFailure();
			}

			break;
		default:
			break;
		}
	}
	
}
