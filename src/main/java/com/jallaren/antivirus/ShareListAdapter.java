/*
 * Builds the list of share destinations and supplies a row view for each one. The constructor
 * looks up six fixed packages through PackageManager and keeps a label and icon for each package
 * that is installed. It then replaces the activity's shareTargets list with one entry per
 * installed package, in an order picked by FeatureSwitch.isChineseVersion(). getCount and getView
 * read that shared list, so the activity and this adapter stay tied to the same data.
 */
package com.jallaren.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.adapter.FeatureSwitch;

import java.util.ArrayList;

class ShareListAdapter extends BaseAdapter {
	final ShowShareListActivity activity;

	/**
	 * Field initializers run before this constructor body, so the null defaults declared further
	 * down can't overwrite the values set here.
	 */
	public ShareListAdapter(final ShowShareListActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		PackageManager pm = this.context.getPackageManager();
		
		try {
			// When a package isn't installed, the lookup throws NameNotFoundException. The empty
			// catch leaves that package's label and icon null, and the null checks below then
			// leave it out of the list.
			ApplicationInfo ai = pm.getApplicationInfo("com.sina.weibo", PackageManager.GET_ACTIVITIES);
			weiboLabel = ai.loadLabel(pm).toString();
			weiboIcon = ai.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
			twitterLabel = ai.loadLabel(pm).toString();
			twitterIcon = ai.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			facebookLabel = ai.loadLabel(pm).toString();
			facebookIcon = ai.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.android.mms", PackageManager.GET_ACTIVITIES);
			mmsLabel = ai.loadLabel(pm).toString();
			mmsIcon = ai.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.google.android.gm", PackageManager.GET_ACTIVITIES);
			gmailLabel = ai.loadLabel(pm).toString();
			gmailIcon = ai.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		try {
			ApplicationInfo ai = pm.getApplicationInfo("com.renren.mobile.android", PackageManager.GET_ACTIVITIES);
			renrenLabel = ai.loadLabel(pm).toString();
			renrenIcon = ai.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		
		// Assigns a new list to the activity each time an adapter is built, replacing any earlier
		// targets.
		activity.shareTargets = new ArrayList();
		
		// Both branches add the same six candidates and differ only in order. The first branch
		// puts the two packages in weiboLabel and renrenLabel ahead of the two in twitterLabel and
		// facebookLabel; the other branch reverses that pair order. Messaging and mail always come
		// last.
		if (FeatureSwitch.isChineseVersion()) {
			// A target is added only when both its icon and its label loaded. For example, a
			// package that was not found has both still null and is skipped.
			if (weiboIcon != null && weiboLabel != null) {
				addShareTarget(weiboIcon, weiboLabel, "com.sina.weibo", "com.sina.weibo.EditActivity");
			}
			if (renrenIcon != null && renrenLabel != null) {
				addShareTarget(renrenIcon, renrenLabel, "com.renren.mobile.android", "com.renren.mobile.android.ui.widget.RapidPubActivity");
			}
			if (twitterIcon != null && twitterLabel != null) {
				addShareTarget(twitterIcon, twitterLabel, "com.twitter.android", "com.twitter.android.PostActivity");
			}
			if (facebookIcon != null && facebookLabel != null) {
				addShareTarget(facebookIcon, facebookLabel, "com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
			}
			if (mmsIcon != null && mmsLabel != null) {
				addShareTarget(mmsIcon, mmsLabel, "com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
			}
			if (gmailIcon != null && gmailLabel != null) {
				addShareTarget(gmailIcon, gmailLabel, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			}
		} else {
			if (twitterIcon != null && twitterLabel != null) {
				addShareTarget(twitterIcon, twitterLabel, "com.twitter.android", "com.twitter.android.PostActivity");
			}
			if (facebookIcon != null && facebookLabel != null) {
				addShareTarget(facebookIcon, facebookLabel, "com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
			}
			if (weiboIcon != null && weiboLabel != null) {
				addShareTarget(weiboIcon, weiboLabel, "com.sina.weibo", "com.sina.weibo.EditActivity");
			}
			if (renrenIcon != null && renrenLabel != null) {
				addShareTarget(renrenIcon, renrenLabel, "com.renren.mobile.android", "com.renren.mobile.android.ui.widget.RapidPubActivity");
			}
			if (mmsIcon != null && mmsLabel != null) {
				addShareTarget(mmsIcon, mmsLabel, "com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
			}
			if (gmailIcon != null && gmailLabel != null) {
				addShareTarget(gmailIcon, gmailLabel, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			}
		}
	}

	/**
	 * Each target records the exact package and activity class that shareTo will start.
	 */
	private void addShareTarget(final Drawable icon, String label, String packageName, String activityName) {
		ShareTarget shareTarget = new ShareTarget(activity);
		shareTarget.icon = icon;
		shareTarget.label = label;
		shareTarget.packageName = packageName;
		shareTarget.activityName = activityName;
		activity.shareTargets.add(shareTarget);
	}

	private String weiboLabel = null;
	private String twitterLabel = null;
	private String facebookLabel = null;
	private String mmsLabel = null;
	private String gmailLabel = null;
	private String renrenLabel = null;
	private Drawable weiboIcon = null;
	private Drawable twitterIcon = null;
	private Drawable facebookIcon = null;
	private Drawable mmsIcon = null;
	private Drawable gmailIcon = null;
	private Drawable renrenIcon = null;
	private LayoutInflater inflater;
	private Context context;

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return activity.shareTargets != null ? activity.shareTargets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the ShareTarget.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShareItemHolder holder;
		// New rows are inflated and tagged with a holder; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scan_showshare_item, null);
			holder = new ShareItemHolder(activity);
			holder.icon = (ImageView) convertView.findViewById(R.id.share_target_icon);
			holder.label = (TextView) convertView.findViewById(R.id.share_target_label);
			convertView.setTag(holder);
		} else {
			holder = (ShareItemHolder) convertView.getTag();
		}
		// The row's view id is set to its position, which matches its index in shareTargets.
		convertView.setId(position);
		holder.icon.setImageDrawable(((ShareTarget) activity.shareTargets.get(position)).icon);
		holder.label.setText(((ShareTarget) activity.shareTargets.get(position)).label);
		return convertView;
	}
}
