package com.jallaren.antivirus.securityreport;

import android.view.View;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.phoneaccelerate.sysclean.SizeFormatter;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;
import com.jallaren.antivirus.taskmanager.DialogActivity;
import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.system.PackageUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The sub class of BaseReport, it will clean up running processes to free
 * memory
 * 
 * 
 */
public class CleanupReportItem extends BaseReport {
	/** this is the params to store memory status */
	private long usedSize;
	private long totalSize;
	private int usagePercent;
	private ArrayList runningApps = new ArrayList();

	private int cleanedCount = 0;
	private long cleanedSize = 0;
	private int runningCount;

	/**
	 * The constructor of CleanupReportItem.
	 * 
	 * @param activity
	 *            activity
	 * @param parent
	 *            parent report
	 * @param listener
	 *            listener
	 */
	public CleanupReportItem(BaseActivity activity, BaseReport parent, ReportUiListener listener) {
		super(activity, parent, listener);
	}

	/**
	 * it is the help method to compute the rate of memory you used
	 */
	private void computeMemory() {
		usedSize = PackageUtil
				.getUsedMemory(context);
		totalSize = PackageUtil
				.getTotalMemory();

		if (totalSize != 0) {
			// Example: 1500 used of 2000 total gives (1500 / 2000) * 100 = 75. A zero total counts
			// as fully used.
			usagePercent = (int) (((float) usedSize / totalSize) * 100);
		} else {
			usagePercent = 100;
		}

		if (usagePercent > 100) {
			// to ensure the usagePercent <=100
			usagePercent = 100;
		}
	}

	/**
	 * collect the entries to be cleaned up, skipping packages whose name ends
	 * with ".fm"
	 */
	private void loadRunningApps() {
		ArrayList appList = AppHelper.getInstalledApps(context);
		Iterator iterator = appList.iterator();

		while (iterator.hasNext()) {
			AppProcessInfo appInfo = (AppProcessInfo) iterator.next();

			if (!appInfo.packageName
					.endsWith(".fm")) {
				runningApps.add(appInfo);
			}
		}

		runningCount = runningApps.size();
	}

	public View getStatusView(View convertView) {

		convertView = super.getStatusView(convertView);
		ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
		// Status and scanning views show runningCount and usagePercent with a percent sign, e.g. 12
		// and "75%".
		holder.titleView.setText(context.getResources().getString(
				R.string.security_cleanup, runningCount, usagePercent + "%"));

		return convertView;
	}

	public View getFinishedView(View convertView) {

		convertView = super.getFinishedView(convertView);
		ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
		holder.titleView.setText(context.getString(
				R.string.security_cleanup_result_freed, cleanedCount,
				SizeFormatter.formatSize(cleanedSize)));

		return convertView;
	}

	@Override
	public int getReportId() {
		// Fixed id 4; the comparator uses it to order items of equal level.
		return 4;
	}

	public View getScanningView(View convertView) {
		convertView = super.getScanningView(convertView);
		ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
		holder.titleView.setText(context.getResources().getString(
				R.string.security_cleanup, runningCount, usagePercent + "%"));
		return convertView;
	}

	@Override
	public String getLabel() {
		return context.getString(R.string.se_report_title_cleanup_item);
	}

	@Override
	public int getPenalty() {
		return 10;
	}

	/**
	 * implements the method of execute
	 */
	public void execute() {
		// Used memory is sampled before and after countUnsafeApps, and the difference is recorded
		// as cleanedSize.
		long beforeCleanMem = PackageUtil.getUsedMemory(context.getApplicationContext());

		cleanedCount = AppHelper
				.countUnsafeApps(context.getApplicationContext());

		// Example: 450 before and 400 after gives 50; any result of zero or less is stored as 1.
		cleanedSize = beforeCleanMem
				- PackageUtil.getUsedMemory(context.getApplicationContext());

		// to ensure cleanedSize>0
		if (cleanedSize <= 0) {
			cleanedSize = 1;
		}
		// remember when the clean finished
		DialogActivity.lastFinishedTime = System.currentTimeMillis();
	}

	/**
	 * collect the items need to cleaned up.
	 */
	public void collectItems() {
		// Loads the entry list, then samples memory, so usagePercent reflects the moment of
		// collection.
		loadRunningApps();

		// get current usage of memory
		computeMemory();
	}

	public Report_result_level getLevel() {
		// Within 15000 ms (15 seconds) of the shared static lastFinishedTime this reports
		// SECURITY, otherwise OPTIMIZATION; it never returns DANGER.
		if ((System.currentTimeMillis() - DialogActivity.lastFinishedTime) <= 15000L) {
			// shortly after a clean finished, the status stays secure
			return Report_result_level.SECURITY;
		} else {
			return Report_result_level.OPTIMIZATION;
		}
	}

	/**
	 * Resets the memory figures, entry list and cleaned totals before the base release.
	 */
	public void release() {
		usedSize = 0;
		totalSize = 0;
		usagePercent = 0;
		runningApps.clear();
		cleanedCount = 0;
		cleanedSize = 0;

		super.release();
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.se_report_title_cleanup);
	}
}
