/*
 * Reports reclaimable cache storage as one link in the chain. startCheck starts a HandlerThread,
 * builds a CacheManager that reports to a GarbageCacheHandler on that thread, and posts the scan
 * there. The handler's messages set cleanSize and show the result, or finish the report after
 * cleaning.
 */
package com.jallaren.antivirus.securityreport;

import android.os.HandlerThread;
import android.view.View;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.phoneaccelerate.sysclean.CacheManager;
import com.jallaren.antivirus.phoneaccelerate.sysclean.SizeFormatter;

public class GarbageCacheReport extends BaseReport {
	private HandlerThread cleanThread;
	private GarbageCacheHandler cleanHandler;
	private CacheManager cleaner;
	/**
	 * Bytes found by the last scan; a value of 0 makes getLevel return SECURITY.
	 */
	long cleanSize = 0;
	boolean cleanDone = false;

	public GarbageCacheReport(BaseActivity activity, BaseReport nextReport,
			ReportUiListener listener) {
		super(activity, nextReport, listener);
	}

	@Override
	public View getStatusView(View view) {
		view = super.getStatusView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		if (getCurrentLevel().equals(Report_result_level.OPTIMIZATION))
			holder.titleView.setText(context.getString(
					R.string.label_report_cache_clean_size,
					SizeFormatter.formatSize(cleanSize)));
		else
			holder.titleView.setText(context
					.getString(R.string.label_report_cache_clean_safe));
		return view;
	}

	@Override
	public void performAction() {
		// No worker thread is started here: execute() runs on the caller's thread, and
		// finishReport is left to the handler's message 4.
		if (!getCurrentLevel().equals(Report_result_level.SECURITY)) {
			listener.showMessage(context
					.getString(R.string.label_report_gc_optimization_more));
			execute();
		} else {
			// With nothing to clean, finishReport still hands off to the next report and runs the
			// progress steps.
			finishReport();
		}
	}

	@Override
	public View getFinishedView(View view) {
		view = super.getFinishedView(view);
		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		holder.titleView.setText(context.getString(
				R.string.report_item_cache_finished,
				SizeFormatter.formatSize(cleanSize)));
		return view;
	}

	@Override
	public int getReportId() {
		return 5;
	}

	@Override
	public View getScanningView(View view) {
		view = super.getScanningView(view);

		ReportViewHolder holder = (ReportViewHolder) view.getTag();
		holder.titleView.setText(context.getString(
				R.string.label_report_cache_clean_size,
				SizeFormatter.formatSize(cleanSize)));

		return view;
	}

	@Override
	public String getLabel() {
		return context.getString(R.string.label_report_cache);
	}

	@Override
	public int getPenalty() {
		return 10;
	}

	@Override
	public int getLoopCount() {
		return 10;
	}

	@Override
	public void execute() {
		cleaner.freeStorage(context);
	}

	@Override
	public void collectItems() {
		cleaner.scan(false);
	}

	@Override
	public Report_result_level getLevel() {
		// Any nonzero size, even a single byte, asks for optimization.
		if (cleanSize == 0)
			return Report_result_level.SECURITY;

		return Report_result_level.OPTIMIZATION;
	}

	@Override
	public void release() {
		// Zeroing the size first makes getLevel return SECURITY after a release.
		cleanSize = 0;
		if (cleanThread != null && cleanThread.isAlive()) {
			try {
				// quit() stops the looper and drops any messages still queued for the handler.
				cleanThread.quit();
			} catch (Exception e) {

			}
		}
		cleanHandler = null;
		if (cleaner != null)
			cleaner.release();
		super.release();
	}

	@Override
	public void openDetail() {

	}

	@Override
	public void startCheck() {
		listener.showMessage(getLabel());		
		// Once the manager has finished, only the label is shown and no scan starts, so the chain
		// ends here.
		if(!SecurityReportManager.getInstance().isFinished())
		{	
		cleanDone = false;
		cleanThread = new HandlerThread("GarbageCacheReport");
		cleanThread.start();
		// The handler has to exist before the CacheManager, which receives it in its constructor;
		// getLooper() waits until the new thread's looper is ready.
		cleanHandler = new GarbageCacheHandler(this, cleanThread.getLooper(), this);
		cleaner = new CacheManager(context, cleanHandler, null);
		// Posted, so the scan runs on the clean thread and not on the caller.
		cleanHandler.post(new GarbageCacheStartTask(this));
		}
	}
	
	@Override
	public String getTitle() {
		return context.getString(R.string.report_item_title_gc);
	}

}
