/*
 * Revoke screen with three pages; each page is a ProtectionDeleteListActivity started through a
 * LocalActivityManager with index_flag 0, 1 or 2 and shown by its decor view in a ViewPager. Three
 * tab labels sit above the pager. A tab click and a page swipe both go through selectTab, which
 * keeps currentTab, the disabled tab and the label colours in step. Page selection also slides the
 * DeleteImageScrollLayout indicator by a third of the screen width per page.
 */
package com.jallaren.antivirus.protection;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.ScanHelper;
import com.jallaren.antivirus.privatesoft.ViewListPagerAdapter;
import com.jallaren.antivirus.services.MainService;

import java.util.ArrayList;
import java.util.List;

public class ProtectionDeleteActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ViewPager pager;
    private ViewListPagerAdapter pagerAdapter = null;
    private List pageViews;
    private LocalActivityManager activityManager;
    /**
     * Sizes tabViews and bounds selectTab; initTabs and updateTabColors still handle exactly
     * indices 0 to 2.
     */
    private int tabCount = 3;
    /**
     * Index of the selected tab, whose view is kept disabled.
     */
    private int currentTab;
    private View[] tabViews;
    private DeleteImageScrollLayout scrollLayout;

    /**
     * Starts the embedded activity under the given id and uses its window's decor view as a pager
     * page.
     */
    private View createTabView(String tab, Intent intent) {
        return activityManager.startActivity(tab, intent).getDecorView();
    }

    private void selectTab(int tab) {
        // Ignores out-of-range indices and the tab already selected, so the second call after a
        // click (onClick, then onPageSelected) changes nothing.
        if (tab >= 0 && tab <= tabCount - 1 && currentTab != tab) {
            tabViews[currentTab].setEnabled(true);
            tabViews[tab].setEnabled(false);
            currentTab = tab;
            updateTabColors(tab);
        }
    }

    /**
     * The parameter shadows the field. The given index gets the highlight colour and the other two
     * get the normal colour; any other value changes nothing.
     */
    private void updateTabColors(int currentTab) {
        switch (currentTab) {
            case 0:
                ((TextView) tabViews[0]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tab1_highlited));
                ((TextView) tabViews[1]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tabx_normal));
                ((TextView) tabViews[2]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tabx_normal));
                break;

            case 1:
                ((TextView) tabViews[0]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tabx_normal));
                ((TextView) tabViews[1]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tab1_highlited));
                ((TextView) tabViews[2]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tabx_normal));
                break;

            case 2:
                ((TextView) tabViews[0]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tabx_normal));
                ((TextView) tabViews[1]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tabx_normal));
                ((TextView) tabViews[2]).setTextColor(getResources().getColor(
                        R.color.bottom_text_tab1_highlited));
                break;

            default:
                break;
        }
    }

    private void initTabs() {
        tabViews = new View[tabCount];

        tabViews[0] = findViewById(R.id.menuTab0);
        tabViews[0].setOnClickListener(this);
        tabViews[0].setTag(Integer.valueOf(0));

        tabViews[1] = findViewById(R.id.menuTab1);
        tabViews[1].setOnClickListener(this);
        tabViews[1].setTag(Integer.valueOf(1));

        tabViews[2] = findViewById(R.id.menuTab2);
        tabViews[2].setOnClickListener(this);
        tabViews[2].setTag(Integer.valueOf(2));

        // Starts on tab 0 to match pager.setCurrentItem(0). No colours are set here, so tab 0
        // keeps the layout's own colours until a selection changes.
        currentTab = 0;
        tabViews[currentTab].setEnabled(false);
    }

    @Override
    public void finish() {
        setResult(100);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Tags are the Integer indices set in initTabs.
        Integer tab = (Integer) view.getTag();
        selectTab(tab.intValue());
        // If the page changes, the pager reports onPageSelected, which moves the indicator.
        pager.setCurrentItem(currentTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protection_delete_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView titleView = (TextView) findViewById(R.id.mfkcTextViewViewTitle);
        titleView.setText(R.string.revoke_app);

        scrollLayout = (DeleteImageScrollLayout) findViewById(R.id.menuTabLine);
        pager = (ViewPager) findViewById(R.id.mViewPager);

        // Single-activity mode; dispatchCreate must run before createTabView starts any embedded
        // activity.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);

        initTabs();
        pageViews = new ArrayList();

        Intent intD = new Intent(context, ProtectionDeleteListActivity.class);
        // index_flag equals the tab position, so the page order matches the tab labels.
        intD.putExtra("index_flag", 0);
        pageViews.add(createTabView("0", intD));

        Intent intS = new Intent(context, ProtectionDeleteListActivity.class);
        intS.putExtra("index_flag", 1);
        pageViews.add(createTabView("1", intS));

        Intent intF = new Intent(context, ProtectionDeleteListActivity.class);
        intF.putExtra("index_flag", 2);
        pageViews.add(createTabView("2", intF));

        pagerAdapter = new ViewListPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ScanHelper.destroyViews(pageViews, activityManager);
        activityManager = null;
        pageViews = null;

        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean flag;
        // Back finishes at once and returns false instead of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = false;
        } else
            flag = super.onKeyDown(keyCode, msg);
        return flag;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Worked example: a width of 720 and position 2 give -720/3*2 = -480. The layout scrolls
        // to a negative x, so its content moves 480 pixels right; position 0 brings it back to 0.
        scrollLayout.animateScrollTo(-screenWidth / 3 * position, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause sends MainService command 2 with BlockCommand 4, as the add screen does.
        Intent i = MainService.createCommandIntent(context, 2);
        i.putExtra("BlockCommand", 4);
        startService(i);
    }

}
