package com.jallaren.antivirus.cloud.view;

/**
 * Gets the end of a CloudSession, on the looper of the handler the session was started with.
 */
public interface CloudResultListener {

	/** The result code of the cloud reply; 1000 means the server handled the request. */
	public void onCloudResult(int result);

	/** The session failed: 1 no packet could be built, 2 no reply, 3 the reply could not be read. */
	public void onCloudError(int errorCode);
}
