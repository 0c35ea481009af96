/*
 * Shows the anti-eavesdropping switch and the counts of apps that hold the recording or the
 * call-log permission, and swaps in a list of either group when its count is tapped. The switch
 * state lives in settingTagPrefs and is shown again through showSwitchState whenever it changes.
 * Both app lists are loaded in onResume. showList refills shownApps, the list the adapter was
 * built on, from one of them. shownList records which list is open, so onResume and onBackPressed
 * know whether the list part is up.
 */
package com.jallaren.antivirus.antieavesdrop.view.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.privatesoft.PermissionAppAdapter;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;
import com.jallaren.antivirus.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Anti-eavesdropping: the switch that lets the call window show (prevent_eavesdropping_protection,
 * on by default), the number of apps that can record audio and of those that can read the call
 * log, and for each a list with an uninstall button. The list part replaces the main part until
 * Back.
 */
public class AntiEavesdropMainActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String[] RECORD_PERMISSIONS = { Manifest.permission.RECORD_AUDIO };
	private static final String[] CALL_LOG_PERMISSIONS = { Manifest.permission.READ_CALL_LOG };

	private PrefsHelper settings;
	private TextView stateText;
	private TextView noticeText;
	private TextView recordCountText;
	private TextView callLogCountText;
	private View mainPart;
	private View listPart;
	private TextView listTitle;
	/**
	 * Replaced with fresh lists on every onResume, so the counts and an open list follow installs
	 * and uninstalls.
	 */
	private List recordApps = new ArrayList();
	private List callLogApps = new ArrayList();
	/** The rows of the list part: a copy of recordApps or callLogApps. */
	private List shownApps = new ArrayList();
	private PermissionAppAdapter adapter;
	/** Which list the list part shows: 0 recording, 1 call log, -1 none. */
	private int shownList = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antieaves_main);

		settings = NQSPFManager.getInstance(context).settingTagPrefs;
		stateText = (TextView) findViewById(R.id.antieavesdrop_state);
		noticeText = (TextView) findViewById(R.id.antieavesdrop_notice);
		recordCountText = (TextView) findViewById(R.id.record_app_num);
		callLogCountText = (TextView) findViewById(R.id.calllog_app_num);
		mainPart = findViewById(R.id.antieaves_main_part);
		listPart = findViewById(R.id.antieaves_list_part);
		listTitle = (TextView) findViewById(R.id.antieaves_list_title);

		// The default true means protection is on until the user turns it off.
		boolean on = settings.getBoolean(EnumSettingTag.prevent_eavesdropping_protection, true);
		CheckBox switchBox = (CheckBox) findViewById(R.id.btn_switch);
		switchBox.setChecked(on);
		// The listener is attached after setChecked, so loading the saved state does not write it
		// back to the preferences.
		switchBox.setOnCheckedChangeListener(this);
		showSwitchState(on);

		findViewById(R.id.record_app_num_rl).setOnClickListener(this);
		findViewById(R.id.call_app_num_rl).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.record_app_list);
		listView.setEmptyView(findViewById(R.id.commonListEmpty));
		// The adapter holds this list object, so showList fills it in place rather than replacing
		// it.
		adapter = new PermissionAppAdapter(this, shownApps, R.layout.antieaves_app_list_item);
		listView.setAdapter(adapter);
	}

	/** Reloads both lists and counts, so an app uninstalled from the list leaves it. */
	@Override
	protected void onResume() {
		super.onResume();
		recordApps = PermissionAppAdapter.loadApps(context, RECORD_PERMISSIONS);
		callLogApps = PermissionAppAdapter.loadApps(context, CALL_LOG_PERMISSIONS);
		recordCountText.setText(getString(R.string.antieavesdrop_record_app_num, recordApps.size()));
		callLogCountText.setText(getString(R.string.antieavesdrop_calllong_app_num, callLogApps.size()));
		// Refills an open list from the fresh data. For example, after one of 3 recording apps is
		// uninstalled, the list shows 2 on return.
		if (shownList != -1) {
			showList(shownList);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saved at once on every toggle.
		settings.putBoolean(EnumSettingTag.prevent_eavesdropping_protection, isChecked);
		showSwitchState(isChecked);
	}

	private void showSwitchState(boolean on) {
		stateText.setText(on ? R.string.antieavesdrop_is_on : R.string.antieavesdrop_is_off);
		noticeText.setText(on ? R.string.antieavesdrop_notice : R.string.antieavesdrop_notice_off);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.record_app_num_rl) {
			showList(0);
		} else if (v.getId() == R.id.call_app_num_rl) {
			showList(1);
		}
	}

	private void showList(int which) {
		shownList = which;
		// Cleared and refilled in place because the adapter holds this same list.
		shownApps.clear();
		if (which == 0) {
			listTitle.setText(R.string.antieavesdrop_record_permisson);
			shownApps.addAll(recordApps);
		} else {
			listTitle.setText(R.string.antieavesdrop_calllog_permisson);
			shownApps.addAll(callLogApps);
		}
		adapter.notifyDataSetChanged();
		mainPart.setVisibility(View.GONE);
		listPart.setVisibility(View.VISIBLE);
	}

	/** Back from a list returns to the main part; from the main part it leaves. */
	@Override
	public void onBackPressed() {
		if (shownList != -1) {
			// Resetting to -1 also keeps onResume from reopening the list.
			shownList = -1;
			listPart.setVisibility(View.GONE);
			mainPart.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
}
