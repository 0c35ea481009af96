/*
 * Sends the user to the system uninstall dialog for an infected app; the removal itself is left to
 * that dialog.
 */
package com.jallaren.antivirus.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What the app does with an app found infected.
 */
public class VirusActionHelper {

	/**
	 * Opens the system's uninstall screen for the package, from the activity when there is one,
	 * otherwise as a new task from the context.
	 */
	public static void handleVirusApp(Context context, String packageName, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
		if (activity != null) {
			activity.startActivity(intent);
		} else {
			// A context that is not an activity can start an activity only in a new task, hence
			// the flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
