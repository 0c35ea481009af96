/*
 * Delivers backup and restore messages to ContactMainActivity on the handler's thread. The
 * activity is held weakly, and a message is dropped while the activity is gone or not resumed.
 * Progress (9) and stage actions (12) go to the worker that matches currentState. Dialog requests
 * (54, 55) and retries (52, 53) go to the backup or restore worker, and messages 10, 14, 27 and 38
 * stop any running workers.
 */
package com.jallaren.antivirus.contact.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.system.DeviceInfo;

import java.lang.ref.WeakReference;

class ContactMainHandler extends Handler {
	/**
	 * Weak, so queued messages don't keep a finished activity from being collected.
	 */
	WeakReference activityRef = null;
	
	public ContactMainHandler(ContactMainActivity activity){
		activityRef = new WeakReference(activity);
	}
	
	/**
	 * Stops each worker that still exists.
	 */
	private void updateViews(ContactMainActivity activity) {
		if( activity.backupWorker != null ) {
			activity.stopBackup();
		}
		if( activity.restoreWorker != null ) {
			activity.stopRestore();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		ContactMainActivity activity = null;
		if( activityRef != null ) {
			activity = (ContactMainActivity) activityRef.get();
		}
		
		// Dropped, not deferred: a message that arrives while the activity is paused is lost.
		if( activity == null || !activity.isResumed ) {
			return;
		}
		
		// currentState: 1 while backing up, 2 while restoring
		switch (msg.what) {
		case 9:

			if (activity.currentState == activity.backupState
					&& activity.backupWorker != null) {
				activity.backupProgress.setProgress(msg.arg1);
			} else if (activity.currentState == activity.restoreState
					&& activity.restoreWorker != null) {
				activity.restoreProgress.setProgress(msg.arg1);
			}
			break;
		case 12:
			if (activity.currentState == activity.backupState
					&& activity.backupWorker != null) {
				activity.backupWorker.handleAction(msg);
			} else if (activity.currentState == activity.restoreState
					&& activity.restoreWorker != null) {
				activity.restoreWorker.handleMessage(msg);
			}
			break;
		case 54:
			if( activity.backupWorker != null ) {
				activity.backupWorker.showDialog(msg.arg1);
			}
			break;
		case 55:
			if( activity.restoreWorker != null ) {
				activity.restoreWorker.showDialog(msg.arg1);
			}
			break;
		case 52:
			if( activity.backupWorker != null ){
				// A retry goes ahead only when the device is online; otherwise a toast is shown
				// and nothing restarts.
				if( !DeviceInfo.isNetworkConnected(activity.context) ) {
					Toast.makeText(activity.context, activity.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
				}
				else {
					activity.startBackup();
				}
			}
			break;
		case 53:
			if( activity.restoreWorker != null ) {
				if( !DeviceInfo.isNetworkConnected(activity.context) ) {
					Toast.makeText(activity.context, activity.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
				}
				else {
					activity.startRestore();
				}
			}
			break;
		case 10:
		case 14:
		case 27:
		case 38:
			updateViews(activity);
			break;
		}
		super.handleMessage(msg);
	}
}
