/*
 * Handler that holds the splash screen only through a weak reference, so a message still queued
 * does not keep the splash alive. Once the splash is gone or no longer active, a message does
 * nothing.
 */
package com.jallaren.antivirus;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jallaren.antivirus.ui.MainActivity;

import java.lang.ref.WeakReference;

class SplashHandler extends Handler {
	WeakReference splashRef;

	SplashHandler(AntiVirusSplash splash) {
		this.splashRef = new WeakReference(splash);
	}

	@Override
	public void handleMessage(Message msg) {
		final AntiVirusSplash as = (AntiVirusSplash) splashRef
				.get();
		if (as == null) {
			return;
		}
		if (as.isActive) {
			// Only a message of what 0 opens MainActivity. Any message that reaches an active
			// splash finishes it.
			if (msg.what == 0) {
				as.startActivity(new Intent(as.context,
						MainActivity.class));
			}
			as.finish();
		}
	}
}
