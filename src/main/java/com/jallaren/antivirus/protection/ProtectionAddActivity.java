/*
 * Lists apps for one protection category and lets the user switch protection on or off for each
 * app. The "contenttag" extra picks the tab (100, 200 or 300). The tab sets the title and the
 * category's existing entries, and in onItemToggled it sets the entry type written to
 * ProtectionManager. onCreate also loads scan results, then hands this activity to
 * InstalledAppsLoader once the adapter, list and empty views exist.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.bean.AppItem;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.services.MainService;

import java.util.ArrayList;
import java.util.List;

public class ProtectionAddActivity extends BaseActivity implements ToggleCallback {

    /**
     * Tab code; it stays 100 until onCreate reads the intent, so loadTab and onItemToggled see the
     * requested tab.
     */
    private int tabMode = 100;
    private ListView listView;
    private ProtectionManager recordManager;
    private TextView emptyView = null;
    AppListAdapter adapter;
    List items;
    List filteredItems;
    List resultItems;

    // lets the loader task switch between the list and the empty view
    static void showEmptyView(ProtectionAddActivity activity, boolean visible) {
        activity.setEmptyVisible(visible);
    }

    /**
     * Shows exactly one of the list and the empty view; both are assigned in onCreate, so this
     * must not run earlier.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadTab() {
        TextView titleView = (TextView) findViewById(R.id.mfkcTextViewViewTitle);
        // Tab 100 maps to entry type 1, 200 to type 4 and 300 to type 2.
        switch (tabMode) {
            case 100:
                titleView.setText(R.string.app_protection);
                filteredItems = recordManager.getInstalledEntries(1);
                break;

            case 200:
                titleView.setText(R.string.finace_protection);
                filteredItems = recordManager.getInstalledEntries(4);
                break;

            case 300:
                titleView.setText(R.string.backup_protection);
                filteredItems = recordManager.getInstalledEntries(2);
                break;

            // Any other code sets neither the title nor filteredItems.
            default:
                break;
        }
    }

    // Toggle callback
    @Override
    public void onItemToggled(Object item) {
        AppItem appItem = (AppItem) item;
        int protType = 1;
        // Uses the same mapping as loadTab, except that an unknown tab writes type 1.
        switch (tabMode) {
            case 100:
                protType = 1;
                break;

            case 200:
                protType = 4;
                break;

            case 300:
                protType = 2;
                break;

            default:
                protType = 1;
                break;
        }

        // When selected, the package is saved under this type with 1 for each of the three
        // trailing arguments; otherwise only its row for this type is deleted, and its other
        // categories are kept.
        if (appItem.selected) {
            recordManager.saveEntry(appItem.getPackageName(), protType, 1, 1, 1);
        } else {
            recordManager.deleteByPackageAndCategory(appItem.getPackageName(), protType);
        }
    }

    @Override
    public void finish() {
        // Every exit through finish reports result code 100.
        setResult(100);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protection_add_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initialize manager and scan results
        recordManager = ProtectionManager.getInstance(context);
        resultItems = VirusResultStore.loadVirusItems(context);

        Intent intent = getIntent();
        // A missing extra falls back to tab 100.
        tabMode = intent.getIntExtra("contenttag", 100);
        loadTab();
        items = new ArrayList();
        adapter = new AppListAdapter(context, items, this);

        listView = (ListView) findViewById(R.id.mfkcListView);
        listView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.mfkcTextViewEmpty);

        // Started last, after the adapter and both views are assigned.
        InstalledAppsLoader loader = new InstalledAppsLoader(this);
        loader.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (items != null) {
            items.clear();
            items = null;
        }

        if (filteredItems != null) {
            filteredItems.clear();
            filteredItems = null;
        }

        if (resultItems != null) {
            resultItems.clear();
            resultItems = null;
        }

        adapter = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause sends MainService command 2 with BlockCommand 4.
        Intent i = MainService.createCommandIntent(context, 2);
        i.putExtra("BlockCommand", 4);
        startService(i);
    }
}
