/*
 * Keeps one tracker per process that readies GAAdapter once and turns each numbered event into a
 * GAAdapter.trackEvent call under one fixed category.
 */
package com.jallaren.antivirus.stats;

import android.content.Context;

import com.jallaren.antivirus.adapter.GAAdapter;

/**
 * Usage statistics: each event is sent to Google Analytics through GAAdapter.
 */
public class EventTracker {
	private static EventTracker instance;

	/**
	 * Readies GAAdapter here too, so events logged from the service or a receiver are not dropped
	 * when no screen has started in this process.
	 */
	private EventTracker(Context context) {
		GAAdapter.init(context);
	}

	/**
	 * Synchronized so concurrent first calls still build one instance; only the first caller's
	 * context reaches GAAdapter.init, and later contexts are ignored.
	 */
	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker(context);
		}
		return instance;
	}

	/**
	 * Records one occurrence of the numbered event (4 contacts backed up, 5 whitelist queried).
	 */
	public void logEvent(int event) {
		GAAdapter.trackEvent("CATEGORY", "event" + event);
	}
}
