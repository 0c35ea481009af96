package com.jallaren.android.nqhttp;

/**
 * Receives what one HTTP exchange reports, on the thread that runs it.
 */
public interface HttpListener {
	/**
	 * The end of the exchange: code 0 and the reply body when the server answered 2xx; otherwise
	 * the HTTP status, or 1 when no answer came (no connection, I/O error). Not called after a
	 * cancel.
	 */
	void onResponse(int code, byte[] body);

	/** The length of the reply body, when the server gives it. */
	void onContentLength(long length);

	/** Bytes of the request body sent so far. */
	void onSent(long size);

	/** Bytes of the reply body received so far. */
	void onReceived(long size);
}
