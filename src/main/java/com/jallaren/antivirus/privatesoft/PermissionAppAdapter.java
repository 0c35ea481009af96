/*
 * Scans installed packages for requested permissions in loadApps and shows the resulting AppItem
 * list, one inflated row per item. The list given to the constructor is held by reference, so a
 * screen can refill it in place and then call notifyDataSetChanged. Every row's uninstall button
 * shares this adapter as its listener and carries its package name as the view tag.
 */
package com.jallaren.antivirus.privatesoft;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.bean.AppItem;
import com.jallaren.antivirus.util.sort.ListSorter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of apps (icon, name, uninstall button) for the privacy screens. The row layout must hold
 * app_icon, app_name and uninstall_app. loadApps finds the apps that ask for given permissions.
 */
public class PermissionAppAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * The caller's list of AppItem objects; getView casts each element to AppItem.
	 */
	private List items;
	private int rowLayout;

	public PermissionAppAdapter(Context context, List items, int rowLayout) {
		this.context = context;
		this.items = items;
		this.rowLayout = rowLayout;
	}

	/**
	 * Installed non-system apps, this one left out, that request at least one of the permissions,
	 * sorted by label.
	 */
	public static List loadApps(Context context, String[] permissions) {
		List result = new ArrayList();
		PackageManager pm = context.getPackageManager();
		// GET_PERMISSIONS is needed for requestedPermissions to be filled in.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo info : packages) {
			ApplicationInfo appInfo = info.applicationInfo;
			// System apps, entries without application info and this app itself are never listed.
			if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| info.packageName.equals(context.getPackageName())) {
				continue;
			}
			if (requestsAny(info.requestedPermissions, permissions)) {
				AppItem item = new AppItem(info.packageName, appInfo.loadLabel(pm).toString());
				// Labels and icons are loaded here once, not in getView.
				item.setIcon(appInfo.loadIcon(pm));
				result.add(item);
			}
		}
		ListSorter.sort(result, true, String.class);
		return result;
	}

	/**
	 * Example: requested {INTERNET, READ_SMS} with permissions {READ_SMS, RECEIVE_SMS} returns
	 * true at the second requested entry. An app that requests no permissions has a null array and
	 * returns false.
	 */
	private static boolean requestsAny(String[] requested, String[] permissions) {
		if (requested == null) {
			return false;
		}
		for (int i = 0; i < requested.length; i++) {
			for (int j = 0; j < permissions.length; j++) {
				if (permissions[j].equals(requested[i])) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view in the row is set below, whatever it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		AppItem item = (AppItem) items.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		if (item.getIcon() != null) {
			icon.setImageDrawable(item.getIcon());
		} else {
			// Without this fallback, a recycled row would keep the previous app's icon.
			icon.setImageResource(R.drawable.default_icon);
		}
		((TextView) convertView.findViewById(R.id.app_name)).setText(item.getLabel());
		View uninstall = convertView.findViewById(R.id.uninstall_app);
		// The tag ties the shared listener to this row's package, and a recycled row gets its new
		// package here.
		uninstall.setTag(item.getPackageName());
		uninstall.setOnClickListener(this);
		return convertView;
	}

	/**
	 * The uninstall button: opens the system's uninstall screen for the row's package. The
	 * screen that shows the list reloads it when it comes back.
	 */
	@Override
	public void onClick(View v) {
		String packageName = (String) v.getTag();
		// The URI has the form package:<name>, which ACTION_DELETE takes.
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null)));
	}
}
