/*
 * Sends TrackingEvent data through the Google Play services analytics classes. One h instance is
 * built lazily and cached in a static field once a tracking ID is available. record turns an event
 * into a string map and passes it to that instance, dispatch asks the shared analytics object to
 * flush, and track runs record and then dispatch under the object lock. Each public method catches
 * and logs its own exceptions, so callers never see a failure.
 */
package com.nq.sdk.xp.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;
import com.nq.sdk.CommonDefine;
import com.nq.sdk.xp.common.data.TrackingEvent;
import com.nq.sdk.xp.common.util.CommonUtil;
import com.nq.sdk.xp.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalyticsTracker implements EventTracker {

	private static h gaTracker;

	/**
	 * Returns null and caches nothing while the tracking ID is empty, so a later call tries again.
	 */
	private static synchronized h getGaTracker(Context context) {
		if (gaTracker == null) {
			com.google.android.gms.analytics.a tracker = com.google.android.gms.analytics.a.a(context);
			if (CommonDefine.PRINT_LOG) {
				tracker.d().a(0);
			}
			String trackingID = CommonUtil.getTrackerId(context);
			if (TextUtils.isEmpty(trackingID))
				return null;
			
			h gaTrackerInstance = tracker.a(trackingID);
			gaTrackerInstance.a(true);
			gaTracker = gaTrackerInstance;
		}
		return gaTracker;
	}

	/**
	 * Package-private; TrackerFactory creates the instance.
	 */
	GoogleAnalyticsTracker() {
		super();
	}

	@Override
	public final void dispatch(Context context) {
		try {
			Logger.log("dispatchEvent");
			com.google.android.gms.analytics.a.a(context).e();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final synchronized void track(Context context, TrackingEvent event) {
		try {
			record(context, event);
			dispatch(context);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public final void record(Context context, TrackingEvent event) {
		try {
			Logger.log("recordEvent:" + (event == null ? null : event.getCategory()));

			h tracker = getGaTracker(context);
			if(tracker != null){
				Map<String, String> map = null;
				// A null event still sends an empty map.
				if (event == null) {
					map = new HashMap<String, String>();
				} else {
					e eventBuilder = new e();
					eventBuilder.a(event.getCategory());
					eventBuilder.b(event.getAction());

					if (event.getLabel() != null)
						eventBuilder.c(event.getLabel());
	
					if (event.getValue() != null)
						eventBuilder.a(event.getValue().longValue());
	
					map = eventBuilder.a();
				}
				tracker.a(map);
			}
			
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

}
