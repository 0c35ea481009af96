/*
 * Calls the processor's showRetryMessage with the stored code; BaseUpdateProcessor posts it to the
 * UI thread through runOnUiThread.
 */
package com.jallaren.antivirus.appprotocol.processor;

class ErrorNotifyTask implements Runnable {
	final BaseUpdateProcessor processor;
	final int errorCode;
	
	ErrorNotifyTask(BaseUpdateProcessor processor, int errorCode) {
		this.processor = processor;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		processor.showRetryMessage(errorCode);
	}
	
}
