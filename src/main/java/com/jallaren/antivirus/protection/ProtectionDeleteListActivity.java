/*
 * Lists the installed protected apps of one category as a page of the revoke screen. onCreate
 * reads index_flag and calls loadItems, which fetches the entries, toggles the empty view and
 * attaches a ProtectionAppAdapter built with this activity.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;

import java.util.List;

public class ProtectionDeleteListActivity extends BaseActivity {

    private List items;
    private ProtectionManager recordManager;
    private ListView listView;
    private View emptyView;
    private int tabIndex;
    private String category = null;

    private void loadItems() {

        // Index 0 gives category "1" with type 1, index 1 keeps "2" with type 2, and index 2 gives
        // "3" with type 4, so the category string and the entry type differ on the finance tab.
        category = "2";
        switch (tabIndex) {
            case 0:
                category = "1";
                items = recordManager.getInstalledEntries(1);
                break;

            case 1:
                items = recordManager.getInstalledEntries(2);

                break;

            case 2:
                category = "3";
                items = recordManager.getInstalledEntries(4);
                break;

            default:
                break;
        }

        // An empty category shows the empty view; the adapter is attached either way.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        ProtectionAppAdapter adapter = new ProtectionAppAdapter(context, items, this);
        listView.setAdapter(adapter);
    }

    public String getCategory() {
        return category;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protection_delete_list_layout);

        recordManager = ProtectionManager.getInstance(context.getApplicationContext());

        Intent intent = getIntent();
        // A missing extra means index 0.
        tabIndex = intent.getIntExtra("index_flag", 0);

        listView = (ListView) findViewById(R.id.pdllListView);
        emptyView = findViewById(R.id.commonListEmpty);
        loadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (items != null) {
            items.clear();
            items = null;
        }
    }
}
