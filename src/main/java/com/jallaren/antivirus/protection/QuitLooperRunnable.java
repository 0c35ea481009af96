/*
 * Posted by destroy; quits the worker's looper so its run method reaches release.
 */
package com.jallaren.antivirus.protection;

class QuitLooperRunnable implements Runnable {
	final ProtectWorkThread worker;
	QuitLooperRunnable(ProtectWorkThread pwt) {
		this.worker = pwt;
	}
	
	@Override
	public void run() {
		this.worker.workHandler.getLooper().quit();
	}

}
