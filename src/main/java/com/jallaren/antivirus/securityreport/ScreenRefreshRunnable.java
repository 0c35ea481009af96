/*
 * Posted with a report. When run, it redraws the security report screen from the report manager's
 * current state. The carried report is only written to the log.
 */
package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.util.LogUtil;

class ScreenRefreshRunnable implements Runnable {
	final SecurityReportActivity activity;
	final BaseReport report;

	ScreenRefreshRunnable(SecurityReportActivity securityreportactivity,
			BaseReport basereport) {
		super();
		this.activity = securityreportactivity;
		this.report = basereport;
	}

	public void run() {
		// Holding the report manager lock keeps the score and views consistent with one state. The
		// score is refreshed only when an adapter exists.
		synchronized (activity.reportManager.lock) {
			LogUtil.logDebug("lockObj", "refresh report adapter report : "
					+ report);
			if (activity.resultAdapter != null) {
				activity.resultAdapter.notifyDataSetChanged();
				activity.score = activity.reportManager.computeScore();
			}
			if (activity.callback != null) {
				// Passes null rather than the carried report, so listeners receive no report
				// object.
				activity.callback.onReportUpdated(null);
			}
			activity.updateActionBackground();
			// Runs after updateActionBackground, still under the lock, whether or not an adapter
			// exists.
			activity.refreshViews();
			return;
		}
	}
}
