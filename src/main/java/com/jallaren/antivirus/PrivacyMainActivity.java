/*
 * Hub screen that shows three tappable rows, each opening a different privacy-related activity.
 * onCreate sets up the title bar and registers this activity as the click listener for all three
 * rows. onClick then chooses the target screen from the clicked view's id.
 */
package com.jallaren.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallaren.antivirus.antieavesdrop.view.activity.AntiEavesdropMainActivity;
import com.jallaren.antivirus.privatesoft.PrivacyReport;
import com.jallaren.antivirus.protection.ProtectionMainActivity;

/**
 * 
 * 隐私未来主界面
 * */
public class PrivacyMainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout protectionLayout;// 隐私防护层
	private RelativeLayout antiEavesdropLayout; // 防窃听层
	private RelativeLayout privacyReportLayout;// 隐私报告

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, so only the three layouts registered in onCreate start
		// anything; clicks from any other view fall to the default case and do nothing.
		switch (v.getId()) {
		case R.id.privacy_protection_layout:
			startActivity(new Intent(context, ProtectionMainActivity.class));
			break;
		case R.id.anti_eavesdrop_layout:
			startActivity(new Intent(context, AntiEavesdropMainActivity.class));
			break;
		case R.id.privacy_report_layout:
			startActivity(new Intent(context, PrivacyReport.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacy_main);
		
		((TextView) findViewById(R.id.title)).setText(R.string.privacy_title);
		
		// Both title-bar buttons get the same colour from resources.
		findViewById(R.id.title_right_btn1).setBackgroundColor(getResources().getColor(R.color.nq_nqms_safe));
		findViewById(R.id.title_right_btn2).setBackgroundColor(getResources().getColor(R.color.nq_nqms_safe));
		
		
		protectionLayout = (RelativeLayout) findViewById(R.id.privacy_protection_layout);
		protectionLayout.setOnClickListener(this);

		antiEavesdropLayout = (RelativeLayout) findViewById(R.id.anti_eavesdrop_layout);
		antiEavesdropLayout.setOnClickListener(this);

		privacyReportLayout = (RelativeLayout) findViewById(R.id.privacy_report_layout);
		privacyReportLayout.setOnClickListener(this);
	}

}
