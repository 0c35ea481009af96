/*
 * Callback with two methods, each of which receives an int result code.
 */
package com.jallaren.antivirus.scan;

public interface ScanCallback {
	public void onLoadResult(int ret);
	public void onUpdateResult(int ret);
}
