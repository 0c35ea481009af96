/*
 * Virus scan report in the chain, driven by a ScanController that calls back through the
 * ScanListener methods. startCheck rebuilds the controller and starts it; onScanItem steps
 * progress and counts threats, and onScanCloud starts a timer whose task steps progress until it
 * calls onScanEnd. onScanEnd merges the controller's results and the stored history into
 * virusItems, and showResult then hands the controller on. In the action phase, a ScanThread runs
 * execute and finishReport. Any threat in virusCount makes the level DANGER.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jallaren.android.PackageList;
import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.ApnStore;
import com.jallaren.antivirus.scan.BackgroundScanHandler;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.ScanCommon;
import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.scan.ScanListener;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.scan.ui.ScanResultActivity;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.config.JallarenConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class VirusScanReport extends BaseReport implements ScanListener {
	/**
	 * Counted up live in onScanItem, then replaced by the size of virusItems after history loads
	 * and after removals.
	 */
	private int virusCount;
	private ScanController scanController;
	private int totalApps;
	/**
	 * A nonzero value switches the danger row to its removed wording.
	 */
	private int removedCount;
	private boolean forceShow = false;
	/**
	 * Distinct resultType 0 items from the scan and from history; duplicates are judged by
	 * ResultItem equality.
	 */
	private ArrayList virusItems = new ArrayList();
	private int batchSize;
	private int scanItemCount;
	private final int updateInterval = 250;
	private CloudUpdateTask cloudUpdateTask;
	private Timer updateTimer;
	/**
	 * Number of cloud timer runs so far; CloudUpdateTask ends the scan once this passes
	 * getLoopCount.
	 */
	int cloudTicks = 0;
	private Handler handler;

	public VirusScanReport(BaseActivity activity, BaseReport nextReport,
			ReportUiListener listener) {
		super(activity, nextReport, listener);
		// Handler on the constructing thread's looper, passed to the scan controller in
		// restartScan.
		handler = new ReportHandler(this, Looper.myLooper());
		PackageManager pm = context.getPackageManager();
		totalApps = pm.getInstalledApplications(
				PackageManager.GET_META_DATA
						| PackageManager.GET_SHARED_LIBRARY_FILES).size();
		// Number of scan items per progress step, found by integer division; for example, 153 apps
		// give 15.
		batchSize = totalApps / 10;
		// This adds 20 more, so the report contributes 40 to scanCount: 20 from the base
		// constructor, which already calls this override, and 20 here.
		SecurityReportManager.scanCount += getLoopCount();
	}

	/**
	 * Synchronized on the report, so overlapping SaveResultsThreads write the store one at a time.
	 */
	synchronized void sendReport(Context context) {
		// Stores a new scan id under type "1" and closes the store after committing.
		ApnStore apnStore = new ApnStore(context);
		apnStore.setScanType("1");
		apnStore.setScanId(JallarenConfig.newScanId());
		apnStore.commit();
		apnStore.close();
	}

	/**
	 * Drops any controller left in BackgroundScanHandler and this report's earlier controller,
	 * then builds a fresh one in the scanning state, with this report as listener and scan type 7.
	 */
	private void restartScan() {
		removedCount = 0;
		if (BackgroundScanHandler.mScanController != null) {
			BackgroundScanHandler.mScanController.setScanning(false);
			BackgroundScanHandler.mScanController = null;
		}
		if (scanController != null) {
			scanController.destroy();
			scanController = null;
		}
		scanController = new ScanController(context);
		scanController.setScanning(true);
		scanController.setScanListener(this, handler);
		scanController.setScanType(7);
	}

	/**
	 * Stops the controller, merges its threats into virusItems, drops the controller and saves a
	 * new scan id on a separate thread.
	 */
	private void stopScan() {
		if (scanController != null) {
			LogUtil.logDebug("AntiVirusScanReport",
					"stop scanControlloer ");
			scanController.setScanning(false);
		}
		if (scanController != null && scanController.scanResults != null){
			LogUtil.logDebug("AntiVirusScanReport",
					"start save find virus count : " + scanController.scanResults.size());
			Iterator it = scanController.scanResults.iterator();
			while (it.hasNext()) {
				ResultItem item = (ResultItem) it.next();
				// Only resultType 0 items count as threats, and ones already in the list are
				// skipped.
				if (item.resultType == 0) {
					if (virusItems.contains(item)) {
						continue;
					} else {
						virusItems.add(item);
					}
				}
			}
		}
		scanController = null;
		new SaveResultsThread(this).start();
	}

	/**
	 * Adds every stored item to the controller's results, merges the resultType 0 ones into
	 * virusItems, and sets virusCount from the merged list.
	 */
	private void loadHistory() {
		List list = VirusResultStore.loadVirusItems(context);
		LogUtil.logDebug("AntiVirusScanReport",
				"find history virus appname  count : " + list.size());
		// Creates the results list when the controller has none, so that addAll has a target.
		if (scanController != null && scanController.scanResults == null) {
			scanController.scanResults = new ArrayList();
		}
		if (scanController != null)
			scanController.scanResults.addAll(list);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ResultItem item = (ResultItem) it.next();
			if (item == null)
				continue;
			if (item.resultType == 0) {
				if (virusItems.contains(item)) {
					continue;
				} else {
					virusItems.add(item);
				}
			}
		}
		// For example, 2 threats found now plus 1 distinct stored threat give 3, replacing the
		// live count from onScanItem.
		virusCount = virusItems.size();
	}

	@Override
	public View getStatusView(View view) {
		view = super.getStatusView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		// At DANGER the row shows the count as HTML text with the danger icon; any other level
		// shows the safe text with totalApps.
		if (getCurrentLevel().equals(Report_result_level.DANGER)) {
			String text;
			// Once anything has been removed, the removed wording is used, still with the
			// remaining count.
			if (removedCount == 0)
				text = context.getString(R.string.virus_danger_scanner_option,
						Integer.valueOf(virusCount));
			else {
				text = context.getString(
						R.string.virus_danger_scanner_option_removed,
						Integer.valueOf(virusCount));
			}
			holder.titleView.setText(Html.fromHtml(text));
			holder.dangerIcon.setVisibility(View.VISIBLE);
		} else
			holder.titleView.setText(context.getString(
					R.string.virus_safe_scanner_option, totalApps));
		return view;
	}

	@Override
	public void performAction() {
		// ScanThread runs execute and finishReport, and the level becomes OPTIMIZED only if no
		// threats remain.
		if (!getCurrentLevel().equals(Report_result_level.SECURITY)) {
			setRunning(true);
			new ScanThread(this).start();
		} else {
			if (nextReport != null)
				nextReport.performAction();
			else
				listener.onAllDone();
		}
	}

	@Override
	public View getFinishedView(View view) {
		view = super.getFinishedView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		// The icon stays for any level other than OPTIMIZED or SECURITY; for example, after
		// uninstalls are requested but the apps are still installed.
		if (getCurrentLevel().equals(Report_result_level.OPTIMIZED)
				|| getCurrentLevel().equals(Report_result_level.SECURITY)) {
			holder.dangerIcon.setVisibility(View.GONE);
		} else {
			holder.dangerIcon.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(context
				.getString(R.string.virus_finished_scanner_option));
		return view;
	}

	/**
	 * Ends this report's check: stops the cloud timer, sets the level, posts the row when there is
	 * something to show, and hands on to the next report.
	 */
	@Override
	public void showResult() {
		activity.onScanFinished();
		if (cloudUpdateTask != null) {
			cloudUpdateTask.cancel();
			cloudUpdateTask = null;
		}
		// Cancelling the timer stops further CloudUpdateTask runs, which would otherwise keep
		// calling onScanEnd.
		if (updateTimer != null)
			updateTimer.cancel();

		// The timer is stopped even after the manager has finished; only the steps below are
		// skipped.
		if (SecurityReportManager.getInstance().isFinished()) {
			return;
		}
		setLevel(getLevel());
		// A SECURITY report is added to the list only when forceShow is set.
		if (forceShow
				|| !getCurrentLevel().equals(Report_result_level.SECURITY)) {
			activity.runOnUiThread(new ReportRefreshRunnable(this));
		}
		listener.onReportUpdated(this);

		if (nextReport != null) {
			// Only a next report with id 9 is started from here: it is cast to OptimizationItem
			// and given this scan's controller through beginScan.
			if (nextReport.getReportId() == 9) {
				OptimizationItem item = (OptimizationItem) nextReport;
				item.beginScan(scanController);
			}
		} else {
			listener.onFinished();
		}
	}

	@Override
	public int getReportId() {
		return 8;
	}

	@Override
	public View getScanningView(View view) {
		// The scanning row uses the status layout with the level icon, not the spinner.
		return super.getStatusView(view);
	}

	@Override
	public int getPenalty() {
		return 50;
	}

	@Override
	public int getLoopCount() {
		return 20;
	}

	@Override
	public void execute() {
		// With no threats, nothing is done here, and finishReport then marks the report OPTIMIZED.
		if (virusItems == null || virusItems.size() == 0) {
			return;
		}
		ArrayList removed = new ArrayList();
		Iterator it = virusItems.iterator();
		while (it.hasNext()) {
			ResultItem item = (ResultItem) it.next();
			String packageName = item.packageName;
			// Type 1 items are passed by fullPath to ScanCommon.startBackgroundTask and counted as
			// removed at once.
			if (item.type == 1) {
				ScanCommon.startBackgroundTask(item.fullPath);
				removed.add(item);
				removedCount++;
			} else if (item.type == 2) {
				if (TextUtils.isEmpty(packageName))
					continue;
				Uri packageUri = Uri.parse("package:" + packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageUri);
				uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(uninstallIntent);
			}
		}
		// Removing after the loop, not during it, avoids the ConcurrentModificationException that
		// ArrayList's iterator would throw.
		virusItems.removeAll(removed);
		virusCount = virusItems.size();
	}

	@Override
	public void collectItems() {
		// scanController comes from restartScan, which startCheck always calls first.
		if (!SecurityReportManager.getInstance().isFinished())
			scanController.start();
	}

	@Override
	public Report_result_level getLevel() {
		if (virusCount > 0) {
			return Report_result_level.DANGER;
		} else {
			return Report_result_level.SECURITY;
		}
	}

	@Override
	public void release() {
		super.release();
		// Runs after the rest of the chain has been released; stopScan also starts a
		// SaveResultsThread.
		stopScan();
		if (cloudUpdateTask != null) {
			cloudUpdateTask.cancel();
			cloudUpdateTask = null;
		}
		if (updateTimer != null)
			updateTimer.cancel();
		removedCount = 0;
		virusItems.clear();
	}

	@Override
	public void openDetail() {
		// Opens the result screen only while threats remain, and leaves the controller on the
		// manager singleton.
		if (!getCurrentLevel().equals(Report_result_level.OPTIMIZED)
				&& !getCurrentLevel().equals(Report_result_level.SECURITY)) {
			SecurityReportManager.getInstance().scanController = scanController;
			Intent i = new Intent(activity, ScanResultActivity.class);
			// The screen gets from=2 and this report's id 8; its result returns to the activity
			// with request code 0.
			i.putExtra("from", 2);
			i.putExtra("report_item_id", getReportId());
			activity.startActivityForResult(i, 0);
		}
	}

	/**
	 * Drops threats that disappeared outside the report, meaning deleted files and uninstalled
	 * packages, by marking them isDeleted and counting them as removed.
	 */
	@Override
	public void refreshItems() {
		ArrayList removed = new ArrayList();
		if (!getCurrentLevel().equals(Report_result_level.SECURITY)
				&& !getCurrentLevel().equals(Report_result_level.OPTIMIZED)) {
			Iterator it = virusItems.iterator();
			while (it.hasNext()) {
				ResultItem item = (ResultItem) it.next();
				if (item.type == 1) {
					// the file has been deleted meanwhile
					if (!new File(item.fullPath).exists()) {
						item.isDeleted = true;
						removed.add(item);
						removedCount++;
					}
					// A type 1 item never reaches the package check, even when its file still
					// exists.
					continue;
				}
				// the app has been uninstalled meanwhile
				if (item.type == 2
						&& !PackageList.isInstalled(context, item.packageName)) {
					item.isDeleted = true;
					removed.add(item);
					removedCount++;
				}
			}
			virusItems.removeAll(removed);
			if (virusItems.size() == 0) {
				setLevel(Report_result_level.OPTIMIZED);
			} else {
				// For example, with 3 threats of which 2 are gone, the level stays DANGER and
				// virusCount becomes 1.
				setLevel(Report_result_level.DANGER);
				virusCount = virusItems.size();
			}
		}
	}

	@Override
	public void startCheck() {
		// No BaseCheckThread is used: the controller's callbacks drive the check, which ends in
		// showResult through onScanEnd.
		restartScan();
		collectItems();
	}

	@Override
	public void finishReport() {
		// Only an empty list means OPTIMIZED; requested uninstalls keep their type 2 items, so the
		// level stays DANGER.
		if (virusItems.size() == 0)
			setLevel(Report_result_level.OPTIMIZED);
		listener.onReportUpdated(this);
		running = false;
		if (nextReport != null) {
			nextReport.performAction();
		} else {
			listener.onAllDone();
		}
		// Runs after the next report has been started, with 20 steps of 100 ms for about 2
		// seconds; an interrupt is logged and the loop goes on.
		for (int i = 1; i <= getLoopCount(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listener.advanceProgress(1);
		}
	}
	
	@Override
	public String getTitle() {
		return context.getString(R.string.virus_scanning);
	}

	@Override
	public void onScanBegin() {
		// loadHistory later replaces this live count with the merged count.
		virusCount = 0;
		listener.showMessage(context.getResources().getString(
				R.string.report_scan_begin));
	}

	@Override
	public void onScanCloud() {
		if(!SecurityReportManager.getInstance().isFinished())
		{
		listener.showMessage(context.getResources().getString(
				R.string.report_scan_cloud));
		LogUtil.logDebug("AntiVirusScanReport",
				"start cloud scan and create mUpdateUiTimer");
		updateTimer = new Timer();
		cloudTicks = 0;
		cloudUpdateTask = new CloudUpdateTask(this);
		// First run after 1 ms, then one every 250 ms, so the task's 22nd run, which ends the
		// scan, comes at about 5.25 s.
		updateTimer.scheduleAtFixedRate(new CloudUpdateTask(this), 1,
				updateInterval);
		}
	}

	@Override
	public void onScanCloudDone(int result) {
		Log.d("AntiVirusScanReport", "cloud scan result :" + result);
	}

	/**
	 * Reached from the controller, from onScanErr, from onScanItem after the manager finishes, and
	 * from CloudUpdateTask; each call merges again and calls showResult.
	 */
	@Override
	public void onScanEnd() {
		if (scanController != null && scanController.scanResults != null) {
			Iterator it1 = scanController.scanResults.iterator();
			while (it1.hasNext()) {
				ResultItem item = (ResultItem) it1.next();
				if (item.resultType == 0) {
					if (virusItems.contains(item)) {
						continue;
					} else {
						virusItems.add(item);
					}
				}
			}
		}
		// History is merged after the live results, so virusCount covers both before showResult
		// reads the level.
		loadHistory();
		showResult();
	}

	@Override
	public void onScanErr(int errType) {
		LogUtil.logDebug("AntiVirusScanReport", "cloud scan errType :"
				+ errType);
		// An error still ends the scan the normal way, so the chain continues.
		onScanEnd();
	}

	@Override
	public void onScanFiles() {
	}

	@Override
	public void onScanItem(int type, String appName, String description,
			String packageName, boolean finish, boolean isImportant) {

		// After the manager finishes, each further item ends the scan instead of being counted.
		if (SecurityReportManager.getInstance().isFinished()) {
			onScanEnd();
			return;
		}

		if (type != 1) {
			scanItemCount++;
			// One progress step per batchSize items; with batchSize 15, the 15th, 30th and 45th
			// items each advance it.
			if (scanItemCount == batchSize) {
				listener.advanceProgress(1);
				scanItemCount = 0;
			}
			listener.showMessage(context.getResources().getString(
					R.string.report_scan_item, description));
			// A true finish flag counts the item as a threat; the first one moves the level to
			// DANGER and posts the row.
			if (finish) {
				LogUtil.logDebug("AntiVirusScanReport",
						"scaning.. find virus : " + description);
				virusCount++;
				setLevel(getLevel());
				activity.runOnUiThread(new ScanRefreshRunnable(this));
				listener.onReportUpdated(this);
			}
		}
	}

	@Override
	public void onScanPackage() {
	}
}
