/*
 * Implemented by the handlers that PhoneStateManager calls through dispatchCallState and
 * dispatchOutgoingCall.
 */
package com.jallaren.system.phone;

/**
 * A handler of phone events registered with PhoneStateManager. Handlers with a higher priority are
 * called first; one that returns true has consumed the event, and the handlers after it do not get
 * it.
 */
public interface PhoneStateListener {

	/**
	 * Read only when the handler is added, so a later change does not move the handler to a new
	 * place in the order.
	 */
	int getPriority();

	/**
	 * A TelephonyManager.CALL_STATE_* change; the number is the caller's while ringing.
	 */
	boolean onCallStateChanged(int state, String incomingNumber);

	/**
	 * The user is dialing the number.
	 */
	boolean onOutgoingCall(String phoneNumber);

	/**
	 * Any other event about a call with the number.
	 */
	boolean onCallEvent(String phoneNumber, int event);
}
