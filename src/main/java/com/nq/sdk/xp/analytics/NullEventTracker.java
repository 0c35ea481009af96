/*
 * No-op EventTracker, used when the analytics classes are missing, so callers can report events
 * without checking for them.
 */
package com.nq.sdk.xp.analytics;

import android.content.Context;

import com.nq.sdk.xp.common.data.TrackingEvent;

public final class NullEventTracker implements EventTracker {
	NullEventTracker() {
		super();
	}

	@Override
	public final void track(Context context, TrackingEvent event) {
	}

	@Override
	public final void record(Context context, TrackingEvent event) {
	}

	@Override
	public final void dispatch(Context context) {
	}

}
