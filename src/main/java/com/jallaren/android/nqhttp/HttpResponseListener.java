package com.jallaren.android.nqhttp;

/**
 * Receives what an NQHttpRequest reports, on the main thread.
 */
public interface HttpResponseListener {
	/** The reply has begun; length is the body length, -1 when the server does not give it. */
	void onStart(long length);

	/** Bytes of the reply received so far. */
	void onProgress(long received);

	/** The server answered 2xx: code 0 and the reply body. Not called when the request failed. */
	void onResponse(int code, byte[] body);

	/** The request is over, answered or not; time is how long it took, in milliseconds. */
	void onFinish(long time);
}
