/*
 * Declares the callbacks only and holds no behaviour. An implementer receives a progress maximum
 * and steps, updated reports, messages, and the two end signals.
 */
package com.jallaren.antivirus.securityreport;

/**
 * Callbacks for the report screen; progress is counted in single steps.
 */
public interface ReportUiListener {
	public void advanceProgress(int step);

	public void onFinished();
	
	public void onReportUpdated(BaseReport report);
	
	public void showMessage(String message);
	
	public void onAllDone();
	
	public void setProgressMax(int max);
}
