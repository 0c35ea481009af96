/*
 * Analytics reporting contract: implementations record or track a TrackingEvent, and dispatch,
 * each given a Context.
 */
package com.nq.sdk.xp.analytics;

import android.content.Context;

import com.nq.sdk.xp.common.data.TrackingEvent;

public interface EventTracker
{
	void track(Context context, TrackingEvent event);
	
	void record(Context context, TrackingEvent event);
	
	void dispatch(Context context);
}
