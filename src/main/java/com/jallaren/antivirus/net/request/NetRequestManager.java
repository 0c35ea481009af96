/*
 * A process-wide record of the running protocol commands, kept in a set. Repeated starts of one
 * command count once, and a single finish clears it. isBusy is true while any command is recorded.
 * The class also answers whether the device has a connected network.
 */
package com.jallaren.antivirus.net.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallaren.antivirus.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows which server requests are running: the protocol commands that ProtocolStarter starts, each
 * until it is reported finished or failed.
 */
public class NetRequestManager {
	private static NetRequestManager instance = null;

	private final Context context;
	private final Set<Integer> running = new HashSet<Integer>();

	public static synchronized NetRequestManager getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton does not keep an activity alive.
			instance = new NetRequestManager(context.getApplicationContext());
		}
		return instance;
	}

	private NetRequestManager(Context context) {
		this.context = context;
	}

	public synchronized void onRequestStarted(int command) {
		running.add(command);
	}

	public synchronized void onRequestFinished(int command) {
		running.remove(command);
	}

	public synchronized void onRequestFailed(int command) {
		LogUtil.logDebug("NetRequestManager", "request failed, command " + command);
		// Apart from the log line, a failure is handled exactly as a finish.
		running.remove(command);
	}

	public synchronized boolean isBusy() {
		return !running.isEmpty();
	}

	/** True while the device has a connected network. */
	@SuppressWarnings("deprecation")
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
