/*
 * Each upload gets a new HttpCall and a new thread. The thread opens the file, skips to begin and
 * lets the call stream size bytes, then reports the code to the listener, unless the call was
 * cancelled. The volatile current field lets cancel reach the call from any thread.
 */
package com.jallaren.android.nqhttp;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * POSTs a byte range of a file, on a thread of its own, and reports to its HttpListener on that
 * thread. One upload runs at a time; cancel ends the running one without a report.
 */
public class HttpUploader {
	private final HttpListener listener;
	private volatile HttpCall current;

	public HttpUploader(Context context, HttpListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends size bytes of the file at path, from offset begin, as the body. A file that cannot be
	 * read to that range ends with code 1.
	 */
	public void uploadFile(final String url, final String path, final long begin, final long size) {
		final HttpCall call = new HttpCall(listener);
		// cancel reaches only the call stored here, the one started last.
		current = call;
		new Thread(new Runnable() {
			public void run() {
				int code = HttpCall.FAILED;
				InputStream in = null;
				try {
					in = new FileInputStream(path);
					skipFully(in, begin);
					// A null out keeps a 2xx reply body in the call, and getBody below hands it to
					// onResponse.
					code = call.run(url, in, size, null);
				} catch (IOException e) {
					code = HttpCall.FAILED;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (!call.isCanceled()) {
					listener.onResponse(code, call.getBody());
				}
			}
		}).start();
	}

	/**
	 * skip may move less than asked, so it loops; a return of 0 or less means the file ended
	 * before begin.
	 */
	private static void skipFully(InputStream in, long count) throws IOException {
		while (count > 0) {
			long n = in.skip(count);
			if (n <= 0) {
				throw new IOException("file shorter than the range");
			}
			count -= n;
		}
	}

	public void cancel() {
		HttpCall call = current;
		if (call != null) {
			call.cancel();
		}
	}
}
