/*
 * Adds no behavior of its own; the app's dialogs are built through this one type, which
 * DialogFactory returns.
 */
package com.jallaren.antivirus.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds the app's alert dialogs (title, message, list view, buttons); its setters are
 * AlertDialog.Builder's.
 */
public class DialogBuilder extends AlertDialog.Builder {

	public DialogBuilder(Context context) {
		super(context);
	}
}
