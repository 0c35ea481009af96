/*
 * A security report entry for real-time monitoring. collectItems reads the stored monitor flag,
 * getLevel turns it into SECURITY or DANGER, and the status and finished views show it as opened
 * or closed. execute turns monitoring on by saving the flag and sending MainService command 4,
 * which MainService hands to MonitorHandler. Penalty, loop count and report id are fixed values.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Intent;
import android.view.View;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

public class MonitorReportItem extends BaseReport {

	/**
	 * Set only by collectItems and false until then, so getLevel reports DANGER if it is called
	 * first.
	 */
	private boolean monitorRunning = false;
	/**
	 * Returned as the loop count and never changed.
	 */
	private int threshold = 10;

	public MonitorReportItem(BaseActivity activity, BaseReport parent,
			ReportUiListener listener) {
		super(activity, parent, listener);

	}
	
	@Override
	public View getStatusView(View view) {
		View viewResult = super.getStatusView(view);
		
		ReportViewHolder holder = (ReportViewHolder) viewResult.getTag();
		
		// The status view checks getCurrentLevel, not getLevel. Any level other than SECURITY turns the
		// title orange.
		if (getCurrentLevel().equals(SecurityReportIntface.Report_result_level.SECURITY)) {
			holder.titleView.setText(R.string.report_monitor_opened);
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.text_orange));
			holder.titleView.setText(R.string.report_monitor_closed);
		}
		
		return viewResult;
	}
	
	@Override
	public View getFinishedView(View view) {
		View viewResult = super.getFinishedView(view);
		ReportViewHolder holder = (ReportViewHolder) viewResult.getTag();
		
		// The finished view always shows the opened title in the info colour, whatever the level.
		holder.titleView.setTextColor(context.getResources().getColor(
				R.color.text_info));
		holder.titleView.setText(R.string.report_monitor_opened);
		
		return viewResult;
	}
	
	@Override
	public int getReportId() {
		return 0;
	}
	
	@Override
	public View getScanningView(View view) {
		return super.getScanningView(view);
	}

	@Override
	public String getLabel() {
		return context.getString(R.string.pref_realtime_monitor_protection_summary);
	}

	@Override
	public int getPenalty() {
		return 50;
	}

	@Override
	public int getLoopCount() {
		return threshold;
	}

	@Override
	public void execute() {
		// 开启监控
		IMConfigStore.putBoolean(context, EnumIMConfig.IsRunMonitor, true);

		Intent intent = MainService.createCommandIntent(activity, 4);
		// MainService case 4 passes this whole intent, with this extra, to
		// MonitorHandler.handleRealTimeMonitorCommand.
		intent.putExtra("MonitorCommand", 1); 	
		activity.startService(intent);	
	}

	@Override
	public void collectItems() {
		// A flag that was never stored counts as on, which gives SECURITY.
		monitorRunning = IMConfigStore.getBoolean(context, EnumIMConfig.IsRunMonitor, true);

	}

	@Override
	public SecurityReportIntface.Report_result_level getLevel() {
		return monitorRunning ? SecurityReportIntface.Report_result_level.SECURITY
				: SecurityReportIntface.Report_result_level.DANGER;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.report_monitor);
	}

}
