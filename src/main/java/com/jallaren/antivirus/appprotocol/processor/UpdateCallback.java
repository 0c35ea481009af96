/*
 * Success and failure callbacks for a whitelist download and install.
 */
package com.jallaren.antivirus.appprotocol.processor;

public interface UpdateCallback {
	void onSuccess();
	
	void onFailure();
}
