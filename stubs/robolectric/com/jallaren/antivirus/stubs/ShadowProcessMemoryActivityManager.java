/*
 * Stand-in for ActivityManager.getProcessMemoryInfo, which Robolectric's ActivityManager shadow
 * leaves to a system service that answers null. The processes that Robolectric lists
 * (ShadowActivityManager.setProcesses) have no pages of their own on the JVM, so each pid gets an
 * empty Debug.MemoryInfo, as the system gives for a pid whose memory it cannot read. Registered
 * for all tests in src/test/resources/robolectric.properties.
 */
package com.jallaren.antivirus.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}
