/*
 * Callbacks that a download manager sends to the listener registered for one package, covering
 * start, progress, pause, cancel, success, failure and low storage.
 */
package com.nq.sdk.xp.download;

public interface DownloadListener {
	public void onDownloadSuccess(String packageName, String apkPath);

	public void onDownloadFailed(String packageName);
	
	public void onDownloadLackSpace(String packageName);

	public void onDownloadUpdate(String packageName, int position, int count);

	public void onDownloadPaused(String packageName);
	
	public void onDownloadStarting(String packageName);

	public void onDownloadCancel(String packageName);
}
