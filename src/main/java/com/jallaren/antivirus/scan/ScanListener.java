/*
 * Callbacks reporting a scan's phases, each scanned item's result, the cloud step's count and
 * errors.
 */
package com.jallaren.antivirus.scan;

public interface ScanListener{

	
	void onScanBegin();

	void onScanPackage();

	void onScanItem(int type, String path, String programName,
			String virusName, boolean isVirus, boolean isCloud);

	void onScanFiles();
	
	void onScanCloud();
	
	void onScanCloudDone(int count);
	
	void onScanEnd();

	void onScanErr(int err);

}
