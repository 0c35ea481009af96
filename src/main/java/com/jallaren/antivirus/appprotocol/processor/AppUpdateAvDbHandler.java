/*
 * Forwards the result of a virus database update check to the owning processor's activity on the
 * handler's looper, which AppUpdateAvDbProcessor sets to the main looper. A what of 3000 leads to
 * onNoUpdateNeeded and 3001 to onUpdateFailed. Each first dismisses progress, and any other what,
 * or a null activity, does nothing.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallaren.antivirus.util.LogUtil;

class AppUpdateAvDbHandler extends Handler {
	final AppUpdateAvDbProcessor owner;

	AppUpdateAvDbHandler(AppUpdateAvDbProcessor owner, Looper looper) {
		super(looper);

		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 3000:
			if (null != owner.activity) {
				owner.activity.dismissProgress();
				LogUtil.logError("test","AppUpdateAVDBProcessor suc");
				owner.activity.onNoUpdateNeeded();
			}
			break;
		case 3001:
			LogUtil.logError("AVService",
					"update +APP_LOCAL_UPDATE_END");
			if (null != owner.activity) {
				owner.activity.dismissProgress();
				LogUtil.logError("test","AppUpdateAVDBProcessor fail");
				owner.activity.onUpdateFailed();
			}
			break;
		default:
			break;
		}
	}
	
}
