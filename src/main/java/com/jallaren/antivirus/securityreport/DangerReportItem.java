/*
 * Report item for leak protection, backed by an AntiLeakManager. getLevel reads the checker's
 * disabled and enabled counts into fields, and the three view methods use those fields for their
 * titles. execute blocks leaks through the checker and re-reads the enabled count. refreshItems
 * re-checks an item that is still dangerous. openDetail opens the scan result screen only while
 * the item is at neither the OPTIMIZED nor the SECURITY level.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.antiexploit.AntiLeakManager;
import com.jallaren.antivirus.scan.ui.ScanResultActivity;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;

/**
 * It is a subclass of BaseReport which used to report the leak state
 * 
 */
public class DangerReportItem extends BaseReport {
	/**
	 * Disabled count from the checker, set only in getLevel; it stays 0 until getLevel first runs.
	 */
	private int dangerCount = 0;
	/**
	 * Enabled count from the checker, refreshed by both getLevel and execute.
	 */
	private int riskCount = 0;
	private AntiLeakManager exploitChecker ;

	/**
	 * constructor of DangerReportItem
	 * 
	 * @param activity
	 *            activity
	 * @param parent
	 *            parent report
	 * @param listener
	 *            listener
	 */
	public DangerReportItem(BaseActivity activity, BaseReport parent,
			ReportUiListener listener) {
		super(activity, parent, listener);
		// The checker is built from the context field, which the superclass provides.
		exploitChecker = new AntiLeakManager(context);
	}

	public View getStatusView(View convertView) {
		String title;
		
		convertView = super.getStatusView(convertView);
		ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
		// At DANGER, riskCount picks the title: 0 gives the leak string, and any other value gives
		// the private string. Both are formatted with dangerCount and parsed as HTML.
		if (getCurrentLevel().equals(Report_result_level.DANGER)) {
			if (riskCount == 0) {
				title = context.getResources().getString(
						R.string.security_leak_leak, dangerCount);
			} else {
				title = context.getResources()
						.getString(
								R.string.security_leak_private,
								dangerCount);
			}
			holder.titleView.setText(Html.fromHtml(title));
			holder.dangerIcon.setVisibility(View.VISIBLE);
		} else {
			holder.titleView.setText(context
					.getString(R.string.security_leak_protective));
		}
		return convertView;
	}

	/**
	 * The icon is first made visible, but the level check below decides its final visibility.
	 */
	public View getFinishedView(View convertView) {
		convertView = super.getFinishedView(convertView);
		ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
		holder.dangerIcon.setVisibility(View.VISIBLE);
		if (riskCount == 0) {
			holder.titleView.setText(context
					.getString(R.string.security_leak_protective));
		} else {
			holder.titleView.setText(context
					.getString(R.string.security_leak_private_finished));
		}
		
		// The icon is hidden for OPTIMIZED or SECURITY and shown for every other level.
		if (getCurrentLevel().equals(Report_result_level.OPTIMIZED)
				|| getCurrentLevel().equals(Report_result_level.SECURITY)) {
			holder.dangerIcon.setVisibility(View.GONE);
		} else {
			holder.dangerIcon.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public int getReportId() {
		return 6;
	}

	/**
	 * Uses dangerCount from the latest getLevel call, so the title can lag behind the checker.
	 */
	public View getScanningView(View convertView) {
		convertView = super.getScanningView(convertView);
		ReportViewHolder holder = (ReportViewHolder) convertView.getTag();
		holder.titleView.setText(Html.fromHtml(context.getResources()
				.getString(R.string.security_leak_leak,
						dangerCount)));

		return convertView;
	}

	@Override
	public String getLabel() {
		return context.getString(R.string.se_report_title_leak_item);
	}

	@Override
	public int getPenalty() {
		return 30;
	}

	@Override
	public int getLoopCount() {
		return 10;
	}

	@Override
	public void execute() {
		// Only riskCount is re-read here; dangerCount changes on the next getLevel call.
		exploitChecker.blockLeak(null);
		riskCount = exploitChecker.getEnabledCount();
	}

	/**
	 * This is empty, so when refreshItems calls it nothing is collected; the re-check is done
	 * through getLevel.
	 */
	@Override
	public void collectItems() {
		// to do nothing
	}

	/**
	 * Besides returning the level, this updates both counters. Example: 2 disabled gives DANGER,
	 * and 0 disabled gives SECURITY whatever the enabled count is.
	 */
	public Report_result_level getLevel() {
		dangerCount = exploitChecker.getDisabledCount();
		riskCount = exploitChecker.getEnabledCount();

		if (dangerCount > 0) {
			return Report_result_level.DANGER;
		} else {
			return Report_result_level.SECURITY;
		}
	}

	public void release() {
		super.release();
	}

	public void openDetail() {
		if (!getCurrentLevel().equals(Report_result_level.OPTIMIZED)
				&& !getCurrentLevel().equals(Report_result_level.SECURITY)) {
			Intent intent = new Intent(activity,
					ScanResultActivity.class);

			// cancel relation with the controller
			SecurityReportManager.getInstance().scanController = null;

			intent
					.putExtra("from",
							2);
			intent.putExtra("isShowLeak", true);
			intent.putExtra("report_item_id", getReportId());
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Example: the item is at DANGER and the checker now reports 0 disabled; getLevel returns
	 * SECURITY, so the level becomes OPTIMIZED. If some are still disabled, the stored level stays
	 * unchanged.
	 */
	@Override
	public void refreshItems() {
		Report_result_level level = getCurrentLevel();
		// if there is dangerous item,check again
		if (level.equals(Report_result_level.SECURITY) || level
				.equals(Report_result_level.OPTIMIZED)) {
			// to do nothing	
		} else {
			collectItems();
			// item checked is nomal changed to optimized
			if (getLevel().equals(Report_result_level.SECURITY)) {
				setLevel(Report_result_level.OPTIMIZED);
			}
		}
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.se_report_title_leak);
	}
}
