/*
 * Single entry point that returns a new DialogBuilder for the given activity on each call.
 */
package com.jallaren.antivirus.ui.dialog;

import android.app.Activity;

public class DialogFactory {

	public static DialogBuilder createBuilder(Activity activity) {
		return new DialogBuilder(activity);
	}
}
