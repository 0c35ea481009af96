/*
 * Caches one report row's views, so a recycled row found through its tag needs no further
 * findViewById lookups.
 */
package com.jallaren.antivirus.securityreport;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ReportViewHolder {
	
	final BaseReport report;
	public ReportViewHolder(BaseReport baseReport) {
		this.report = baseReport;
	}

	ImageView levelIcon;
	TextView titleView;
	Button actionButton;
	ProgressBar progressBar;
	ImageView dangerIcon;

}
