/*
 * Activity that shares scan results to other apps. onCreate reads the virus and malware name lists
 * from the intent and opens a confirm dialog. showShareTargetDialog builds a ShareListAdapter,
 * which fills shareTargets, and shows those targets in a list dialog. shareTo sends the text built
 * by buildShareText straight to the chosen target's component. That text is shaped to suit the
 * target: quotes, @-mentions or hashtags.
 */
package com.jallaren.antivirus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.jallaren.antivirus.ui.dialog.DialogBuilder;
import com.jallaren.antivirus.ui.dialog.DialogFactory;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import java.util.ArrayList;
import java.util.List;

public class ShowShareListActivity extends Activity {
	
	private Context appContext;

	/**
	 * Filled by ShareListAdapter's constructor and read by both the adapter and shareTo's callers.
	 * It is null until the target dialog is built and again after onDestroy.
	 */
	List shareTargets = null;
	ArrayList<String> virusNames = null;
	private ArrayList<String> malwareNames = null;
	
	/**
	 * The package constants are compared with a target's packageName to pick the text style and
	 * the fallback path.
	 */
	private final String weiboPackage = "com.sina.weibo";
	private final String weiboEditActivity= ".EditActivity";
	
	private final String twitterPackage = "com.twitter.android";
	private final String twitterPostActivity= ".PostActivity";
	
	private final String facebookPackage = "com.facebook.katana";
	private final String facebookShareActivity= ".ShareLinkActivity";
	
	private final String mmsPackage = "com.android.mms";
	private final String mmsComposeActivity= ".ui.ComposeMessageActivity";
	private final String mmsConversationActivity = ".ui.ConversationComposer";
	
	private final String gmailPackage = "com.google.android.gm";
	private final String gmailComposeActivity= ".ComposeActivityGmail";
	
	/**
	 * Confirm, decline and cancel each get their own listener bound to this activity.
	 */
	private void showConfirmDialog() {
		
		DialogBuilder dlg = DialogFactory.createBuilder(this);
		dlg.setTitle(getString(R.string.more_title_warm_reminder));
		dlg.setMessage(getString(R.string.share_dlg_content));
		dlg.setPositiveButton(getString(R.string.more_label_yes), new ShareChooserPositiveListener(this));
		dlg.setNegativeButton(getString(R.string.more_label_no), new ShareChooserNegativeListener(this));
		dlg.setOnCancelListener(new ShareChooserCancelListener(this));
		dlg.create().show();
	}

	/**
	 * Starts an explicit ACTION_SEND to the target's component with the share text. If that start
	 * throws, only the messaging package gets further attempts; a failure for any other target is
	 * dropped without notice.
	 */
	final void shareTo(ShareTarget shareItem) {
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(shareItem.packageName, shareItem.activityName));
		
		
		String shareStr = buildShareText(shareItem);
		intent.putExtra(Intent.EXTRA_TEXT, shareStr);
		try {
			startActivity(intent);
		} catch (Exception e) {
			if (shareItem.packageName.equals(mmsPackage)) {
				// 启动短信界面失败时，使用以下流程进行发送
				Intent tempIntent = new Intent(Intent.ACTION_SEND);
				tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The second attempt keeps the same action and text but names an alternate
				// activity in the messaging package.
				tempIntent.setComponent(new ComponentName(mmsPackage,	mmsConversationActivity));
				tempIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
				try {
					startActivity(tempIntent);
				} catch (Exception ex) {
					// The last resort is an implicit view intent that carries the text in the
					// "sms_body" extra under the mms-sms directory type; if that also fails, the
					// error is only printed.
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.putExtra("sms_body", shareStr);
					it.setType("vnd.android-dir/mms-sms");
					try {
						startActivity(it);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		
	}

	/**
	 * Builds the text as header, body and footer: share_send_content1 filled with the title, then
	 * the body, then share_send_content5 filled with the channel. The body names the chosen virus
	 * and the first malware name, if any. When both lists are null or empty, the body is empty and
	 * the text is just the header and footer.
	 */
	private String buildShareText(ShareTarget shareItem) {
		
		StringBuffer shareStr = new StringBuffer();
		StringBuffer tmpStr = new StringBuffer();
		String title;
		String channel;
		// The messaging, mail and facebookPackage targets get plain quoted names, with the app
		// name as both title and channel.
		if (shareItem.packageName.equals(mmsPackage) || shareItem.packageName.equals(gmailPackage) || shareItem.packageName.equals(facebookPackage)) {
			title = getString(R.string.more_app_name);
			channel = getString(R.string.more_app_name);
			boolean isFirstInsert = false;
			if (virusNames != null && virusNames.size() > 0) {
				String virusName;
				// Skips a first name that contains EICAR in any case, but only when a second name
				// exists. For example, ["eicar-test", "X"] gives "X", while ["Eicar"] alone gives
				// "Eicar".
				if (virusNames.size() > 1 && virusNames.get(0).toUpperCase().indexOf("EICAR") >= 0) {
					virusName = virusNames.get(1);
				} else {
					virusName = virusNames.get(0);
				}
				
				// The detail string is formatted with the virus name and the channel id read from
				// IMConfigStore.
				String processString = String.format(getString(R.string.share_view_virus_detail), virusName, 
						IMConfigStore.getString(appContext, EnumIMConfig.chanelid));
				
				tmpStr.append(String.format(getString(R.string.share_send_content2), "\"" + virusName + "\"", processString));
				isFirstInsert = true;
			}
			
			// Only the first malware name is used, whatever the list size.
			if (malwareNames != null && malwareNames.size() > 0) {
				// The connecting phrase is added only when a virus sentence is already in the
				// body, so a body with just malware has no leading connector.
				if (isFirstInsert) {
					tmpStr.append(getString(R.string.share_send_content3));
				}
				tmpStr.append(String.format(getString(R.string.share_send_content4), 
						"\"" + malwareNames.get(0) + "\""));
			}
		} else if (shareItem.packageName.equals(twitterPackage)) {
			// The twitterPackage target gets an @-prefixed title, a #-prefixed channel and
			// #-prefixed names.
			title = "@" + getString(R.string.more_app_name);
			channel = "#" + getString(R.string.more_app_name);
			boolean isFirstInsert = false;
			if (virusNames != null && virusNames.size() > 0) {
				String virusName;
				if (virusNames.size() > 1 && virusNames.get(0).toUpperCase().indexOf("EICAR") >= 0) {
					virusName = virusNames.get(1);
				} else {
					virusName = virusNames.get(0);
				}
								
				String processString = String.format(getString(R.string.share_view_virus_detail), virusName, 
								IMConfigStore.getString(appContext, EnumIMConfig.chanelid));
				tmpStr.append(String.format(getString(R.string.share_send_content2), "#" + virusName, processString));
				isFirstInsert = true;
			}
			
			if (malwareNames != null && malwareNames.size() > 0) {
				if (isFirstInsert) {
					tmpStr.append(getString(R.string.share_send_content3));
				}
				tmpStr.append(String.format(getString(R.string.share_send_content4), "#" + malwareNames.get(0)));
			}
		} else {
			// Every other target uses share_send_content0 for the title and channel, and wraps
			// names as #name#, with the marker on both sides.
			title = "@" + getString(R.string.share_send_content0);
			channel = "#" + getString(R.string.share_send_content0) + "#";
			boolean isFirstInsert = false;
			if (virusNames != null && virusNames.size() > 0) {
				String virusName;
				if (virusNames.size() > 1 && virusNames.get(0).toUpperCase().indexOf("EICAR") >= 0) {
					virusName = virusNames.get(1);
				} else {
					virusName = virusNames.get(0);
				}
				
				String processString = String.format(getString(R.string.share_view_virus_detail), virusName, 
						IMConfigStore.getString(appContext, EnumIMConfig.chanelid));
				tmpStr.append(String.format(getString(R.string.share_send_content2), "#" + virusName + "#", processString));
				isFirstInsert = true;
			}
			
			if (malwareNames != null && malwareNames.size() > 0) {
				if (isFirstInsert) {
					tmpStr.append(getString(R.string.share_send_content3));
				}
				tmpStr.append(String.format(getString(R.string.share_send_content4), "#" + malwareNames.get(0) + "#"));
			}
		}
		
		// The header is added only after the branch has chosen the title, which is why the body is
		// gathered in a separate buffer first.
		shareStr.append(getString(R.string.share_send_content1, title));
		
		shareStr.append(tmpStr);
		shareStr.append(getString(R.string.share_send_content5, channel));
		
		return shareStr.toString();
	}

	/**
	 * Building the adapter here refreshes shareTargets before the list is shown, so item clicks
	 * see the current targets.
	 */
	final void showShareTargetDialog() {
		
		ShareListAdapter adapter = new ShareListAdapter(this, appContext);
		DialogBuilder dlg = DialogFactory.createBuilder(this);
		dlg.setTitle(getString(R.string.more_app_name));
		// 产生Dialog中List的显示View
		View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_listview, null);
		ListView listView = (ListView) view.findViewById(R.id.update_chooser_list);
		listView.setAdapter(adapter);
		// 设置List的item点击事件
		listView.setOnItemClickListener(new ShareTargetItemClickListener(this));
		// The list view is the dialog's content, and the only button it gets is a negative cancel
		// button.
		dlg.setView(view);
		dlg.setNegativeButton(getString(R.string.more_label_cancel), new ShareTargetNegativeListener(this));
		dlg.setOnCancelListener(new ShareTargetCancelListener(this));
		dlg.create().show();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this.getApplicationContext();
		setContentView(R.layout.scan_showshare_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent intent = getIntent();
		// Either extra may be absent and so null; buildShareText checks for null before reading
		// them.
		virusNames = intent.getStringArrayListExtra("viruslist");
		malwareNames = intent.getStringArrayListExtra("malwarelists");
		showConfirmDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the lists when the activity is destroyed.
		shareTargets = null;
		virusNames = null;
		malwareNames = null;
	}
}
