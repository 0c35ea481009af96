/*
 * Reloads the worker's payment URL set on the worker thread when refreshPaymentUrls posts it.
 */
package com.jallaren.antivirus.protection;

class RefreshRunnable implements Runnable {
	final ProtectWorkThread worker;
	RefreshRunnable(ProtectWorkThread pwt) {
		this.worker = pwt;
	}
	
	@Override
	public void run() {
		this.worker.loadPaymentUrls();
	}
}
