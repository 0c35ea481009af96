/*
 * Picks and caches one process-wide EventTracker: the Google analytics one when class h loads, and
 * the no-op tracker otherwise.
 */
package com.nq.sdk.xp.analytics;

import com.nq.sdk.xp.common.util.Logger;

public final class TrackerFactory {

	private static EventTracker tracker;

	public static synchronized EventTracker getTracker() {
		if (tracker == null) {
			try {
				// This probes the class path once; the result is cached in tracker.
				Class.forName("com.google.android.gms.analytics.h");
				tracker = new GoogleAnalyticsTracker();
				Logger.log("google analytics active");
			} catch (ClassNotFoundException cnfe) {
				Logger.log("com.google.android.gms.analytics.Tracker not found in class path,google analytics disabled");
				tracker = new NullEventTracker();
			}
		}
		return tracker;
	}
}
