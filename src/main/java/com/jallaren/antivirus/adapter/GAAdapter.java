/*
 * Records usage events in Google Analytics and forwards install-referrer broadcasts to it, through
 * one tracker that is made lazily and stays null when no tracking id is set.
 */
package com.jallaren.antivirus.adapter;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Usage statistics through Google Analytics. The property's tracking id comes from the system
 * property "security.ga.trackingId"; without it nothing is recorded or sent.
 */
public class GAAdapter {
	/**
	 * Read once when the class loads. The empty default turns tracking off.
	 */
	private static final String TRACKING_ID = System.getProperty("security.ga.trackingId", "");

	private static Tracker tracker = null;

	/**
	 * Makes the tracker; trackEvent drops events until this (or sendReferrer) has run once.
	 */
	public static synchronized void init(Context context) {
		// init is synchronized with trackEvent, so the tracker is made only once even when several
		// threads call init.
		if (tracker == null && TRACKING_ID.length() > 0) {
			tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(TRACKING_ID);
		}
	}

	public static synchronized void trackEvent(String category, String action) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		}
	}

	/**
	 * Hands an install-referrer broadcast to Google Analytics, which attributes the install to
	 * the campaign named in its "referrer" extra.
	 */
	public static void sendReferrer(Context context, Intent intent) {
		// init runs first, so a referrer that arrives before anything else has run still finds a
		// tracker. Without a tracking id, the broadcast is dropped.
		init(context);
		if (tracker != null) {
			new CampaignTrackingReceiver().onReceive(context, intent);
		}
	}
}
