/*
 * Stand-in for the system's freeing of app caches (PackageManager.freeStorageAndNotify), which
 * Robolectric's package manager shadow takes and drops without an answer. As the system does when
 * asked for more free space than the volume can give, it deletes every app's cache (the sizes
 * given through ShadowPackageManager.addPackage(PackageInfo, PackageStats)) and answers the
 * observer. Registered for all tests in src/test/resources/robolectric.properties.
 */
package com.jallaren.antivirus.stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;
import java.util.Map;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowCacheFreeingPackageManager extends ShadowApplicationPackageManager {

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		Map stats = (Map) ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
		synchronized (stats) {
			for (Iterator i = stats.values().iterator(); i.hasNext();) {
				((PackageStats) i.next()).cacheSize = 0;
			}
		}
		if (observer != null) {
			try {
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
