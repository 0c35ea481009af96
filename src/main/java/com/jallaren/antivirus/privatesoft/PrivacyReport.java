/*
 * Builds three pages, one per permission group, each a list backed by its own
 * PermissionAppAdapter, and puts them in a ViewPager under three text tabs. PERMISSIONS,
 * TAB_TITLES, TAB_DESCS and the view, list and adapter arrays are all indexed by tab, 0 to 2.
 * onResume refills each list in place and updates the tab counts. Tab clicks and page swipes both
 * end in selectTab through the pager.
 */
package com.jallaren.antivirus.privatesoft;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy report: three tabs (SMS, location, contacts) listing the installed apps that ask for
 * that kind of data, each with an uninstall button. The lists are reloaded on every resume, so an
 * app uninstalled from here leaves its tab.
 */
public class PrivacyReport extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Row i holds the permissions for tab i; an app that requests any one of them is listed.
	 */
	private static final String[][] PERMISSIONS = {
			{ Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS },
			{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
			{ Manifest.permission.READ_CONTACTS } };
	private static final int[] TAB_TITLES = { R.string.privacy_tab_title_visit_sms,
			R.string.privacy_tab_title_visit_location, R.string.privacy_tab_title_mobile_visit_directories };
	private static final int[] TAB_DESCS = { R.string.privacy_tab_title_visit_sms_desc3,
			R.string.privacy_tab_title_visit_location_desc3,
			R.string.privacy_tab_title_mobile_visit_directories_desc3 };

	private ViewPager pager;
	private ViewListPagerAdapter pagerAdapter;
	private TextView[] tabViews = new TextView[3];
	private TextView[] descViews = new TextView[3];
	/**
	 * Each list is also its adapter's own list, so it must be changed in place and never replaced.
	 */
	private List[] apps = new List[3];
	private PermissionAppAdapter[] adapters = new PermissionAppAdapter[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacy_report_main);

		tabViews[0] = (TextView) findViewById(R.id.menuTab0);
		tabViews[1] = (TextView) findViewById(R.id.menuTab1);
		tabViews[2] = (TextView) findViewById(R.id.menuTab2);

		List pages = new ArrayList();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < 3; i++) {
			// The tag is the page index that onClick reads back.
			tabViews[i].setTag(Integer.valueOf(i));
			tabViews[i].setOnClickListener(this);

			View page = inflater.inflate(R.layout.privacy_report_list, null);
			descViews[i] = (TextView) page.findViewById(R.id.privacy_report_desc);
			ListView listView = (ListView) page.findViewById(R.id.privacy_report_listview);
			// commonListEmpty is shown while a tab's list has no apps.
			listView.setEmptyView(page.findViewById(R.id.commonListEmpty));
			apps[i] = new ArrayList();
			adapters[i] = new PermissionAppAdapter(this, apps[i], R.layout.privacy_report_item);
			listView.setAdapter(adapters[i]);
			pages.add(page);
		}

		pager = (ViewPager) findViewById(R.id.mViewPager);
		pagerAdapter = new ViewListPagerAdapter(pages);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Gives the first tab its selected look at start.
		selectTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < 3; i++) {
			// Clearing and refilling the same list keeps the adapter's reference valid.
			apps[i].clear();
			apps[i].addAll(PermissionAppAdapter.loadApps(context, PERMISSIONS[i]));
			adapters[i].notifyDataSetChanged();
			int count = apps[i].size();
			// Example: two SMS apps give the first tab's title followed by "(2)", and the count is
			// also the argument of the description string.
			tabViews[i].setText(getString(TAB_TITLES[i]) + "(" + count + ")");
			descViews[i].setText(getString(TAB_DESCS[i], count));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pagerAdapter != null) {
			pagerAdapter.release();
		}
	}

	/** A tab click turns to its page. */
	@Override
	public void onClick(View v) {
		pager.setCurrentItem(((Integer) v.getTag()).intValue());
	}

	private void selectTab(int tab) {
		for (int i = 0; i < 3; i++) {
			// The selected tab is disabled, so clicking it again does nothing; the others stay
			// clickable.
			tabViews[i].setEnabled(i != tab);
			tabViews[i].setTextColor(getResources().getColor(
					i == tab ? R.color.bottom_text_tab1_highlited : R.color.bottom_text_tabx_normal));
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and tab clicks both arrive here, because setCurrentItem also reports the new
		// page.
		selectTab(position);
	}

	/**
	 * Required by the listener interface; scroll details are not used.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
