/*
 * Runs one blocking exchange and reduces it to an int result, plus the kept body and the reply's
 * headers. run publishes its connection in a volatile field so cancel, called from another thread,
 * can disconnect it. Both directions go through copy, which reports byte counts after each write
 * and checks the shared canceled flag. A cancel therefore surfaces as an IOException or a late
 * flag check, and both end as FAILED. An instance keeps the body and headers of its last run.
 */
package com.jallaren.android.nqhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection, run on the calling thread: with a body a POST of it,
 * without one a GET. The reply body goes to the given stream, or is kept for getBody. Progress goes
 * to the listener while it runs (onSent, onContentLength, onReceived); onResponse is left to the
 * caller, which gets the result from run. The layer's classes (NQHttpRequest, HttpUploader, the
 * protocol's HttpTransaction, NetRequest) each run their exchanges through this.
 */
public class HttpCall {
	/** The result of run when no answer came: no connection, an I/O error, or cancel. */
	public static final int FAILED = 1;

	/**
	 * Both are milliseconds, as setConnectTimeout and setReadTimeout take them: 30 s to connect
	 * and 60 s of silence between reads.
	 */
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private final HttpListener listener;
	private volatile boolean canceled = false;
	private volatile HttpURLConnection connection;
	/**
	 * Starts empty so getBody never returns null, even after a failed run or when the body went to
	 * the caller's stream.
	 */
	private byte[] body = new byte[0];
	/**
	 * Set by every answer that came, 2xx or not, so getHeader also serves error replies; it stays
	 * null until a first answer.
	 */
	private Map<String, List<String>> headers;

	public HttpCall(HttpListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends length bytes of content (null for a GET) to url. Returns 0 for a 2xx answer, the HTTP
	 * status for another answer, FAILED when none came. out receives the body of a 2xx answer; when
	 * out is null the body is kept for getBody.
	 */
	public int run(String url, InputStream content, long length, OutputStream out) {
		ByteArrayOutputStream memory = null;
		if (out == null) {
			memory = new ByteArrayOutputStream();
			out = memory;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			// A cancel that came before connection was set had nothing to disconnect, so the flag
			// is checked again once the connection is published.
			if (canceled) {
				return FAILED;
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (content != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Fixed-length mode sends Content-Length and streams without buffering the whole
				// body, so exactly length bytes must follow; copy throws when content ends short.
				conn.setFixedLengthStreamingMode(length);
				OutputStream request = conn.getOutputStream();
				try {
					copy(content, request, length, true);
				} finally {
					request.close();
				}
			}

			int status = conn.getResponseCode();
			headers = conn.getHeaderFields();
			// A non-2xx answer returns its status without reading the body: a 404 returns 404, and
			// body keeps its earlier value.
			if (status < 200 || status > 299) {
				return status;
			}
			long contentLength = conn.getContentLengthLong();
			// getContentLengthLong gives -1 when the reply states no length, so onContentLength is
			// only called with a known length.
			if (contentLength >= 0) {
				listener.onContentLength(contentLength);
			}
			InputStream reply = conn.getInputStream();
			try {
				copy(reply, out, -1, false);
			} finally {
				reply.close();
			}
			if (memory != null) {
				body = memory.toByteArray();
			}
			// A cancel landing after the last read still makes the result FAILED, even though body
			// may already be stored.
			return canceled ? FAILED : 0;
		} catch (IOException e) {
			return FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies limit bytes (all of in when limit is -1), reporting each step as sent or received.
	 */
	private void copy(InputStream in, OutputStream out, long limit, boolean sending) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		// limit -1 reads to the end of in; otherwise each read asks for at most what is left.
		// Example: limit 10000 reads 8192, then 1808, then stops.
		while (limit < 0 || done < limit) {
			int want = buf.length;
			if (limit >= 0 && limit - done < want) {
				want = (int) (limit - done);
			}
			int n = in.read(buf, 0, want);
			if (n < 0) {
				if (limit >= 0) {
					throw new IOException("request body ended after " + done + " of " + limit + " bytes");
				}
				break;
			}
			// Checked after each read, so a cancel is noticed at the next block and the block just
			// read is not written.
			if (canceled) {
				throw new IOException("canceled");
			}
			out.write(buf, 0, n);
			done += n;
			if (sending) {
				listener.onSent(done);
			} else {
				listener.onReceived(done);
			}
		}
	}

	/** The body of a 2xx answer that run kept; empty before one. */
	public byte[] getBody() {
		return body;
	}

	/** A header of the last answer, null when it has none. */
	public String getHeader(String name) {
		if (headers == null) {
			return null;
		}
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			// Names match ignoring case, and only the first value is returned. The status line,
			// kept under a null key, never matches, because equalsIgnoreCase(null) is false.
			if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
				return entry.getValue().get(0);
			}
		}
		return null;
	}

	/** Ends the exchange from any thread; run then returns FAILED. */
	public void cancel() {
		// The flag is set before disconnecting, so whichever step run is in sees it.
		canceled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public boolean isCanceled() {
		return canceled;
	}
}
