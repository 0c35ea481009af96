/*
 * Inflates a custom toast view, sets the message text on it and shows it for the long duration.
 */
package com.jallaren.antivirus.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.antivirus.R;

/**
 * The protection tip: a long toast in the protection_user_toast layout, shown over whatever app
 * is in front.
 */
public class TipNotifier {

	/** Must be called on a thread with a Looper (the protection handler's). */
	public static void show(Context context, String message) {
		// Inflated with no parent, because the toast owns the view.
		View view = LayoutInflater.from(context).inflate(R.layout.protection_user_toast, null);
		((TextView) view.findViewById(R.id.user_prot_tv)).setText(message);
		// A Toast built with the constructor needs setView before show, or show throws.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
