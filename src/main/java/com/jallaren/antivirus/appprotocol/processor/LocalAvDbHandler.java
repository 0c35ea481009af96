/*
 * Finishes a local virus database install on the handler's looper, which LocalAvDbUpdateProcessor
 * sets to the main looper. 3004 ends with onLocalUpdateFinished and 3005 with onUpdateFailed;
 * other what values are ignored.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallaren.antivirus.util.LogUtil;

class LocalAvDbHandler extends Handler {
	final LocalAvDbUpdateProcessor owner;

	LocalAvDbHandler(LocalAvDbUpdateProcessor owner, Looper looper) {
		super(looper);

		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3004:
			LogUtil.logError("AVService", "download +APP_LOCAL_UPDATE_END");
			// handleResponse runs before the activity check, so it runs even with no activity.
			owner.handleResponse();
			
			if (null != owner.activity) {
				owner.activity.dismissProgress();
				owner.activity.onLocalUpdateFinished();
			}

			break;
		case 3005:
			LogUtil.logError("AVService", "download +APP_LOCAL_UPDATE_ERROR");
			owner.handleResponse();
			
			if (null != owner.activity) {
				owner.activity.dismissProgress();
				owner.activity.onUpdateFailed();
			}

			break;
		default:
			break;
		}
	}
	
}
