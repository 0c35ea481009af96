/*
 * Keeps a single app-wide manager with a priority-sorted handler list. addHandler inserts into the
 * list and, on the first call, registers a TelephonyManager call-state listener and an
 * outgoing-call broadcast receiver. Both callbacks copy the list through getHandlers and offer the
 * event to each handler until one returns true. Nothing in this class removes handlers or
 * unregisters the listener and receiver.
 */
package com.jallaren.system.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Listens to the phone's call state and to outgoing calls, and hands each event to its handlers
 * in order of priority. Listening starts with the first handler.
 */
public class PhoneStateManager {
	private static PhoneStateManager instance;

	private Context context;

	/**
	 * Sorted by priority, highest first; equal priorities keep the order they were added in.
	 */
	private ArrayList handlers = new ArrayList();

	private boolean listening = false;

	private PhoneStateManager(Context context) {
		// The application context is kept so the singleton does not keep an Activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized PhoneStateManager getInstance(Context context) {
		// The first caller's context is kept; later calls ignore their argument.
		if (instance == null) {
			instance = new PhoneStateManager(context);
		}
		return instance;
	}

	/**
	 * Must be called on a thread with a Looper (the call-state callbacks run on it) the first time.
	 */
	public synchronized void addHandler(PhoneStateListener handler) {
		// A handler already present is not added again and keeps its place, even if its priority
		// has since changed.
		if (handlers.contains(handler)) {
			return;
		}
		int i = 0;
		// Moves past every handler with an equal or higher priority: adding priority 5 to [9, 5,
		// 1] gives [9, 5, new 5, 1].
		while (i < handlers.size()
				&& ((PhoneStateListener) handlers.get(i)).getPriority() >= handler.getPriority()) {
			i++;
		}
		handlers.add(i, handler);
		if (!listening) {
			listening = true;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(new CallStateListener(), android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
			// The ACTION_NEW_OUTGOING_CALL broadcast arrives only if the app holds the
			// PROCESS_OUTGOING_CALLS permission.
			context.registerReceiver(new OutgoingCallReceiver(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
		}
	}

	private synchronized PhoneStateListener[] getHandlers() {
		// Returns a copy made under the lock, so dispatch runs without holding the lock and a
		// handler may call addHandler while it is being called.
		return (PhoneStateListener[]) handlers.toArray(new PhoneStateListener[handlers.size()]);
	}

	void dispatchCallState(int state, String incomingNumber) {
		PhoneStateListener[] list = getHandlers();
		for (int i = 0; i < list.length; i++) {
			// A true result stops the loop, so handlers of lower priority never see this state
			// change.
			if (list[i].onCallStateChanged(state, incomingNumber)) {
				break;
			}
		}
	}

	void dispatchOutgoingCall(String phoneNumber) {
		PhoneStateListener[] list = getHandlers();
		for (int i = 0; i < list.length; i++) {
			if (list[i].onOutgoingCall(phoneNumber)) {
				break;
			}
		}
	}

	private class CallStateListener extends android.telephony.PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			dispatchCallState(state, incomingNumber);
		}
	}

	private class OutgoingCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The number may be null if the broadcast carries no such extra, and it is passed on
			// as is.
			dispatchOutgoingCall(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		}
	}
}
