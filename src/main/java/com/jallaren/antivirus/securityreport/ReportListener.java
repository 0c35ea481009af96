package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.securityreport.SecurityReportManager.Seucrity_report_stauts;

/**
 * This class is the interface of listener
 * 
 */
public interface ReportListener {
	public void onFinish();
	/**
	 * Some callers pass null, so implementations must accept it.
	 */
	public void onStatusChange(Seucrity_report_stauts newStatus);

	public void onReportUpdated(BaseReport report);
}
