/*
 * In NetRequest a request ends with one call to onUploadComplete or onUploadFailed, or with none
 * when it was cancelled. Despite their names, both methods also end downloads.
 */
package com.jallaren.antivirus.net.client;

/**
 * Receives what a NetRequest reports: the transfer on the thread that runs it, the end on the main
 * thread. requestId is the command sent (901 upload, 902 download).
 */
public interface NetCallback {
	/** The transfer has begun; total is the bytes to move (the upload, or the reply length; 0 when unknown). */
	void onTransferStarted(int requestId, long total);

	/**
	 * done counts the bytes moved so far; total is the value last given to onTransferStarted.
	 */
	void onTransferProgress(int requestId, long done, long total);

	/** The request is over: result 10 when the server did it, 8 when no answer came. */
	void onUploadComplete(int requestId, int result);

	/** The server refused the request: its error code (102 wrong sign-in, 111 nothing stored) and text. */
	void onUploadFailed(int requestId, int errorCode, String message);
}
