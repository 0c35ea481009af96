/*
 * Callback for an upload run's final result and its sent-byte progress.
 */
package com.jallaren.antivirus.cloud.transfer;

public interface ReportCallback {

	public void onUploadCompleted(boolean result);
	public void onUploadProgress(long size);
}
