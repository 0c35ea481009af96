package com.jallaren.antivirus.protection;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.util.LogUtil;

/**
 * Loads one package's icon off the UI thread, and also its label when built with an ImageView,
 * then updates the UI. With an adapter it only refreshes the list, so rows redraw from the entry.
 * With an ImageView it sets the icon as the view's background. The entry's state field keeps an
 * entry from being loaded twice: only state 0 is loaded, it is 1 during the load and 2 after.
 */
public class PackageIconTask extends AsyncTask {
	private BaseAdapter adapter = null;
	private PackageManager packageManager = null;
	private ImageView iconView = null;
	private boolean loadLabel = false;

	public PackageIconTask(BaseAdapter adapter, PackageManager packageManager) {
		this.adapter = adapter;
		this.packageManager = packageManager;
	}

	public PackageIconTask(ImageView iconView, PackageManager packageManager) {
		this.iconView = iconView;
		this.packageManager = packageManager;
		loadLabel = true;
	}

	protected void updateView(AppEntry... result) {
		if (result != null && result.length > 0) {
			AppEntry entry = result[0];
			if (entry != null) {
				if (this.adapter != null) {
					this.adapter.notifyDataSetChanged();
				} else if (iconView != null && entry.icon != null) {
					this.iconView.setBackgroundDrawable(entry.icon);
				}
			}
		}
	}

	protected AppEntry loadAppInfo(AppEntry... items) {
		if (items != null) {
			AppEntry entry = items[0];
			// state 0: not loaded yet, 1: loading, 2: loaded
			if (entry != null && entry.state == 0) {
				entry.state = 1;

				PackageInfo pkg;
				try {
					pkg = packageManager.getPackageInfo(entry.packageName, 0);
					if (loadLabel) {
						entry.label = pkg.applicationInfo
								.loadLabel(packageManager).toString();
					}
					entry.icon = pkg.applicationInfo.loadIcon(packageManager);
				} catch (Exception e) {
					LogUtil.logError("", e.getMessage());
				}

				// State 2 is set and the entry is published even when the lookup failed, so a
				// missing package is not retried and keeps no icon.
				entry.state = 2;
				publishProgress(new AppEntry[] { entry });
			}
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first parameter is used.
		return loadAppInfo((AppEntry) params[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateView((AppEntry[]) values);
	}
}
