/*
 * Scans installed apps in the background for ones the user could add, and streams each match into
 * the activity's list as it is found. Every match is published on its own, so onProgressUpdate
 * adds it and refreshes the adapter on the UI thread. onPreExecute clears the list first, so each
 * run starts from empty. When the scan ends, a non-empty list is sorted and redrawn; otherwise the
 * empty view is shown.
 */
package com.jallaren.antivirus.protection;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jallaren.antivirus.bean.AppItem;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.util.sort.ListSorter;

import java.util.List;

class InstalledAppsLoader extends AsyncTask<Void, AppItem, Void> {
	final ProtectionAddActivity activity;
	InstalledAppsLoader(ProtectionAddActivity activity) {
		super();
		this.activity = activity;
	}
	
	protected Void scanInstalledApps(Void... args) {
		try {
			PackageManager pm = activity.getPackageManager();
			List<ApplicationInfo> apps = pm.getInstalledApplications(0);
			for (ApplicationInfo pi : apps) {
				// Checking once per app lets a cancelled scan stop early; apps already published
				// stay in the list.
				if (isCancelled()) {
					break;
				}
				// Only non-system apps are kept. An app is skipped if it is already in
				// resultItems, if it is the one excluded package name, or if it matches a
				// filteredItems entry.
				if ((pi.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

					// check list
					if (!AppHelper.containsPackage(pi.packageName, (List) activity.resultItems)) {					
						if (!pi.packageName.equals("com.telromex.antiviruspro")) {

							boolean found = false;
							for (AppEntry filteredItem : (List<AppEntry>) activity.filteredItems) {
								if (pi.packageName.equals(filteredItem.packageName)) {
									found = true;
									break;
								}
							}

							if (!found) {
								// Apps with no launch intent are left out.
								if (pm.getLaunchIntentForPackage(pi.packageName) != null) {
									AppItem appItem = new AppItem(
											pi.packageName,
											pi.loadLabel(pm).toString());
									appItem.setIcon(pi.loadIcon(pm));
									publishProgress(appItem);
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure ends the scan, and the apps found so far stay listed.
			e.printStackTrace();
		}
		return null;
	}

	protected void finishScan(Void result) {
		if (activity.items == null || activity.items.size() == 0) {
			ProtectionAddActivity.showEmptyView(activity, true);
		} else {
			ListSorter.sort(activity.items, true, String.class);
			activity.adapter.notifyDataSetChanged();
		}
	}

	protected void onAppFound(AppItem... items) {
		if (activity.items != null) {
			AppItem item = items[0];
			activity.items.add(item);
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return scanInstalledApps(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		finishScan(result);
	}

	@Override
	protected void onPreExecute() {
		activity.items.clear();
		ProtectionAddActivity.showEmptyView(activity, false);
	}

	@Override
	protected void onProgressUpdate(AppItem... values) {
		onAppFound(values);
	}
}
