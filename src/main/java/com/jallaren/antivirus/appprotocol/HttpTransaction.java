/*
 * Sends one request body by POST on a new thread and hands the outcome to the listener, either as
 * the reply bytes or as a file on disk. start runs exchange once. It runs it a second time only
 * when retryOnError is set, the first attempt gave HttpCall.FAILED, and no cancel came in between.
 * current always points at the HttpCall in progress, so cancel can stop it from another thread.
 */
package com.jallaren.antivirus.appprotocol;

import android.content.Context;

import com.jallaren.android.nqhttp.HttpCall;
import com.jallaren.android.nqhttp.HttpListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The transport of a protocol processor: an HTTP POST of the encoded request to the server
 * address, on a thread of its own, with the reply reported to the listener on that thread.
 * startRequest keeps the reply for the listener; download writes it to a file. With retryOnError,
 * an exchange that got no answer at all is made once more before the failure is reported.
 */
public class HttpTransaction {
	private final HttpListener listener;
	private final boolean retryOnError;
	/**
	 * volatile because cancel reads and sets these on a thread other than the one running the
	 * exchange.
	 */
	private volatile HttpCall current;
	private volatile boolean canceled = false;

	public HttpTransaction(Context context, HttpListener listener) {
		this(context, listener, false);
	}

	public HttpTransaction(Context context, HttpListener listener, boolean retryOnError) {
		this.listener = listener;
		this.retryOnError = retryOnError;
	}

	public void startRequest(String url, byte[] content) {
		start(url, content, null);
	}

	/**
	 * Like startRequest, but the reply body is written to the file at path (replacing it) and the
	 * listener gets an empty body. A failed download leaves no file.
	 */
	public void download(String url, byte[] content, String path) {
		start(url, content, path);
	}

	private void start(final String url, final byte[] content, final String path) {
		new Thread(new Runnable() {
			public void run() {
				int code = exchange(url, content, path);
				// Only the FAILED code is retried; any other non-zero code is passed on as it is.
				if (code == HttpCall.FAILED && retryOnError && !canceled) {
					code = exchange(url, content, path);
				}
				if (canceled) {
					return;
				}
				// The body is read from current, the last call made, so after a retry it is the
				// second attempt's reply. Downloads and failures give an empty array.
				listener.onResponse(code, code == 0 && path == null ? current.getBody() : new byte[0]);
			}
		}).start();
	}

	private int exchange(String url, byte[] content, String path) {
		HttpCall call = new HttpCall(listener);
		// Set before the cancel check, so a cancel that arrives now still finds this call to stop.
		current = call;
		if (canceled) {
			return HttpCall.FAILED;
		}
		if (path == null) {
			return call.run(url, new ByteArrayInputStream(content), content.length, null);
		}

		File file = new File(path);
		int code = HttpCall.FAILED;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				code = call.run(url, new ByteArrayInputStream(content), content.length, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			code = HttpCall.FAILED;
		}
		// Any non-zero code removes the partial file, including the FAILED code set when opening,
		// writing or closing it throws.
		if (code != 0) {
			file.delete();
		}
		return code;
	}

	/**
	 * Ends the running exchange; the listener hears nothing more from it.
	 */
	public void cancel() {
		canceled = true;
		HttpCall call = current;
		if (call != null) {
			call.cancel();
		}
	}
}
