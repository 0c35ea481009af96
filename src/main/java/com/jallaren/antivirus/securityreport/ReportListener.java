package com.jallaren.antivirus.securityreport;

import com.jallaren.antivirus.securityreport.SecurityReportManager.Security_report_status;

/**
 * This class is the interface of listener
 * 
 */
public interface ReportListener {
	public void onFinish();
	/**
	 * Some callers pass null, so implementations must accept it.
	 */
	public void onStatusChange(Security_report_status newStatus);

	public void onReportUpdated(BaseReport report);
}
