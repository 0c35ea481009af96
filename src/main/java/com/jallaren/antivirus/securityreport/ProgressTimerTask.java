package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class extends TimerTask and advances the progressbar until it is full,
 * then finishes the check on the UI thread.
 * 
 */
class ProgressTimerTask extends TimerTask {
	final SecurityReportActivity activity;
	final Timer timer;

	ProgressTimerTask(SecurityReportActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	/**
	 * Runs on the timer thread and adds one step per tick until the bar is full, then stops the
	 * timer and finishes on the UI thread.
	 */
	public void run() {
		LogUtil.logDebug("SecurityReport", "progressbar  finish");

		if (activity.progressBar.getProgress() != activity.progressBar.getMax()) {
			if (activity.reportManager.isFinished()) {
				// cancel() stops only this task; the timer itself is not cancelled here.
				cancel();// to stop incrementing after scan process will be
				// finished
			} else {
				activity.advanceProgress(1);
			}

		} else {
			timer.cancel();
			activity.runOnUiThread(new CheckFinishTask(this));
		}
	}
}
