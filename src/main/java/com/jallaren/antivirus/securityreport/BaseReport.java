/*
 * Base of a chain of security reports, each of which links to the next. In the check phase,
 * startCheck runs collectItems on a BaseCheckThread, and showResult posts the report to the
 * manager, steps the progress and starts the next report's check. In the action phase,
 * performAction optimizes on a worker when the level is not SECURITY, and finishReport, or a
 * SECURITY skip, calls the next report's performAction. The last report calls onFinished or
 * onAllDone, and the manager's isFinished flag halts the check chain.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;

public abstract class BaseReport implements SecurityReportIntface {

	/**
	 * Starts at SECURITY, so a report that has not been checked needs no action; BaseCheckThread
	 * replaces this value with getLevel().
	 */
	private Report_result_level level = Report_result_level.SECURITY;

	protected ReportUiListener listener;

	protected BaseActivity activity;

	/**
	 * Null for the last report in the chain; that report calls onFinished and onAllDone instead of
	 * handing off.
	 */
	protected BaseReport nextReport;

	protected Context context;

	protected boolean running = false;

	/**
	 * Reuses a recycled row through its tag holder, or inflates a new one. Image level 1 on the
	 * level icon means SECURITY or OPTIMIZED, and 0 means any other level.
	 */
	private View inflateView(View view) {
		ReportViewHolder holder;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.report_list_item, null);
			holder = new ReportViewHolder(this);
			holder.actionButton = (Button) view.findViewById(R.id.action);
			holder.dangerIcon = (ImageView) view.findViewById(R.id.dangerIcon);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.spinnerProgressBar);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.levelIcon = (ImageView) view.findViewById(R.id.levelIcon);

			view.setTag(holder);
		} else {
			holder = (ReportViewHolder) view.getTag();
		}
		// Recycled rows keep the visibility from their last use, so every call starts with all
		// optional views hidden and each caller shows only its own.
		holder.actionButton.setVisibility(View.GONE);
		holder.dangerIcon.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.levelIcon.setVisibility(View.GONE);


		if (getCurrentLevel().equals(Report_result_level.SECURITY)
				|| getCurrentLevel().equals(Report_result_level.OPTIMIZED))
			holder.levelIcon.setImageLevel(1);
		else
			holder.levelIcon.setImageLevel(0);

		holder.titleView.setTextColor(0xff000000);
		return view;
	}

	public View getStatusView(View view) {
		view = inflateView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		holder.levelIcon.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * Thread of the current check or optimize step; release() interrupts it.
	 */
	protected Thread worker;

	protected SecurityReportManager manager;

	public BaseReport(BaseActivity activity, BaseReport nextReport,
			ReportUiListener listener) {
		this.activity = activity;
		this.nextReport = nextReport;
		this.listener = listener;
		this.context = activity.getApplicationContext();
		this.manager = SecurityReportManager.getInstance();
		// getLoopCount is dispatched to the subclass override here, before subclass fields are
		// set. With the base value of 10, a chain of three base reports adds 30 to the total.
		SecurityReportManager.scanCount += this.getLoopCount();
	}

	/**
	 * A report that needs work marks itself running, refreshes its row and optimizes on a
	 * BaseOptimizeThread, whose finishReport continues the chain.
	 */
	public void performAction() {
		if (!getCurrentLevel().equals(Report_result_level.SECURITY)) {
			setRunning(true);
			listener.onReportUpdated(this);
			worker = new BaseOptimizeThread(this);
			worker.start();
		} else {
			if (nextReport != null)
				nextReport.performAction();
			else
				listener.onAllDone();
		}
	}

	public void setLevel(Report_result_level level) {
		this.level = level;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public View getFinishedView(View view) {
		view = inflateView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		holder.levelIcon.setVisibility(View.VISIBLE);
		return view;
	}

	public void showResult() {
		// Runs on the check worker, so the manager update is posted to the UI thread.
		activity.runOnUiThread(new BaseRefreshRunnable(this));
		listener.onReportUpdated(this);
		// Fills getLoopCount progress steps, about 10 ms each, before the next report starts
		// checking; release() interrupting it ends the check here.
		for (int i = 1; i <= getLoopCount(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			listener.advanceProgress(1);
		}
		// Checked again after the steps, so that a finish during them stops the chain.
		if(!manager.isFinished())
		{
			if (nextReport != null)
				nextReport.startCheck();
			else
				listener.onFinished();
		}
	}

	public View getScanningView(View view) {
		view = inflateView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		holder.progressBar.setVisibility(View.VISIBLE);
		return view;
	}

	public void release() {
		// Release walks down the chain, interrupting each report's worker.
		if (worker != null && worker.isAlive() && !worker.isInterrupted()) {
			worker.interrupt();
		}
		if (nextReport != null) {
			nextReport.release();
		}
	}

	public void openDetail() {
	}

	public void refreshItems() {
	}

	public boolean isRunning() {
		return running;
	}

	public Report_result_level getCurrentLevel() {
		return level;
	}

	public void startCheck() {
		listener.showMessage(getLabel());
		worker = new BaseCheckThread(this);
		worker.start();
	}

	/**
	 * Calls the next report's performAction before running this report's own progress steps. With
	 * 10 steps of 100 ms, this adds about a second of progress after the hand-off.
	 */
	public void finishReport() {
		running = false;
		listener.onReportUpdated(this);
		if (nextReport != null) {
			nextReport.performAction();
		} else {
			listener.onAllDone();
		}
		for (int i = 1; i <= getLoopCount(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			listener.advanceProgress(1);
		}
	}

	public String getLabel() {
		return context.getString(R.string.label_wait);
	}

	public String getTitle() {
		return "";
	}

	/**
	 * Number of progress steps this report adds to scanCount and advances in showResult and
	 * finishReport.
	 */
	public int getLoopCount() {
		return 10;
	}

	public abstract int getReportId();

	/**
	 * Equality is by report id, so list lookups such as contains treat two instances with the same
	 * id as one report.
	 */
	@Override
	public boolean equals(Object o) {
		BaseReport item = (BaseReport) o;
		if (item.getReportId() == this.getReportId())
			return true;
		else
			return false;
	}
}
