/*
 * Runnable that carries one path into ScanCommon.deleteFile, passing null as its second argument.
 */
package com.jallaren.antivirus.scan;

/**
 * Deletes one infected file off the calling thread (ScanCommon.startBackgroundTask).
 */
class BackgroundFileTask implements Runnable {

	final String path;

	BackgroundFileTask(String path) {
		this.path = path;
	}

	@Override
	public void run() {
		ScanCommon.deleteFile(path, null);
	}
}
