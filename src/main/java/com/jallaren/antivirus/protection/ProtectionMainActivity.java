/*
 * Main protection screen with three sections, for entry types 1, 4 and 2. Each section shows a
 * label with its count and a grid of app icons ending in an add tile. onCreate marks packages from
 * type-2 scan results as not installed and reads the finance-protection setting. onResume re-reads
 * that setting and, while needsRefresh is set, rebuilds every section through refreshData and
 * populateLayout; needsRefresh starts true and is set again when a result for request code 100
 * arrives. onStop starts a cloud session when countNeedReport is positive, and onDestroy releases
 * the dialog, grids and icons.
 */
package com.jallaren.antivirus.protection;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.android.PackageList;
import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.cloud.CloudConfig;
import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.antivirus.protection.packagedb.AppEntry;
import com.jallaren.antivirus.protection.packagedb.ProtectionManager;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.ListUtils;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class ProtectionMainActivity extends BaseActivity {

    private ProtectionManager recordManager;
    private List itemsType1;
    private List itemsType2;
    private List itemsType4;
    private PackageManager packageManager;
    private LinearLayout headerLayout;
    /**
     * Total of the three lists at the previous refreshData; while it is 0, no new-entry toast can
     * appear.
     */
    private int lastItemCount = 0;
    AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(
            this);
    PopupWindow popup;
    PrefsHelper settings;
    /**
     * Mirrors finance_account_protection (default true) and picks every on/off label and toolbar
     * colour.
     */
    boolean financeProtectionOn;
    String titles[];
    View scanButton;
    private LinearLayout rowLayout1;
    private LinearLayout rowLayout2;
    private LinearLayout rowLayout3;
    /**
     * True at start so the first onResume builds the grids; cleared after each rebuild.
     */
    private boolean needsRefresh = true;
    private boolean checkedOnce = false;
    private ConfirmDialog dialog;
    /**
     * Static, so it is shared by every instance; populateLayout resets it from the screen width on
     * each call.
     */
    private static int columnCount = 5;

    /**
     * Walks nested LinearLayouts depth first and empties each one. It strips click listeners and
     * backgrounds from ImageViews so the views stop holding icons and the listeners built with
     * this activity.
     */
    private void clearLayout(LinearLayout linearLayout) {
        if (linearLayout != null) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                if (view instanceof LinearLayout) {
                    clearLayout((LinearLayout) view);
                    ((LinearLayout) view).removeAllViews();
                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setOnClickListener(null);
                    imageView.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Lays out one tile per entry plus a trailing add tile, in rows of columnCount square tiles.
     * Worked example: a 720-pixel screen gives 6 columns and tiles of (720-72)/6 = 108. With 7
     * entries there are 8 tiles, and a row closes at i = 5 and at i = 7, giving rows of 6 and 2. A
     * 480-pixel screen gives 5 columns of 81.
     */
    private void populateLayout(LinearLayout rowGroup, List items,
                                int contentTag) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (screenWidth >= 720) {
            columnCount = 6;
        } else {
            columnCount = 5;
        }
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (widthPixels - 72) / columnCount;
        LinearLayout rowLayout = null;
        // An empty list still runs once and yields a single row holding only the add tile.
        for (int i = 0; i < items.size() + 1; i++) {
            if (rowLayout == null) {
                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            if (!(i % columnCount <= columnCount - 1 && i < items.size() + 1)) {
                continue;
            }
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    itemWidth, itemWidth);
            // The first column gets 16 pixels of left margin and the rest get 10; at 720 wide that
            // totals 16 + 6*108 + 5*10 = 714.
            if (i % columnCount == 0) {
                lParams.leftMargin = 16;
            } else {
                lParams.leftMargin = 10;
            }
            ImageView imageView = new ImageView(context);
            if (i < items.size()) {
                // An entry whose icon is already loaded shows it directly.
                if (((AppEntry) items.get(i)).icon != null) {
                    imageView.setBackgroundDrawable((Drawable) new WeakReference(
                            ((AppEntry) items.get(i)).icon).get());
                } else {
                    imageView.setBackgroundResource(R.drawable.defaulticon);
                    AppEntry appEntry = (AppEntry) items.get(i);
                    // Only entries with state 0 start an async icon load. Until it finishes,
                    // or for any other state, the default icon shows.
                    if (appEntry != null && appEntry.state == 0) {
                        new PackageIconTask(imageView, packageManager)
                                .execute(appEntry);
                    }
                }
                String packageName = ((AppEntry) items.get(i)).packageName;
                // Each icon tile gets a listener built with this activity and the entry's package
                // name.
                imageView.setOnClickListener(new OpenAppClickListener(this,
                        packageName));
            } else {
                // The add tile carries the section's tab code, 100, 200 or 300, as passed by
                // refreshData.
                imageView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.protection_add_selector));
                imageView.setOnClickListener(new AddItemClickListener(this,
                        contentTag));
            }
            rowLayout.addView(imageView, lParams);
            // A row is added once it holds columnCount tiles or the add tile has just been placed;
            // resetting rowLayout makes the next pass start a fresh row.
            if (i % columnCount == columnCount - 1 || i == items.size()) {
                // Each row spans the screen width, is one tile high and sits 8 pixels below the
                // row before it.
                LinearLayout.LayoutParams rowLParams = new LinearLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels,
                        itemWidth);
                rowLParams.topMargin = 8;
                rowGroup.addView(rowLayout, rowLParams);
                rowLayout = null;
            }
        }
    }

    /**
     * The for-update nulls each entry's icon right after the body fetches it, then the list is
     * cleared; an empty list does no work.
     */
    private void recycleItems(List items) {
        if (items != null) {
            AppEntry item;
            for (Iterator iterator = items.iterator(); iterator.hasNext(); item.icon = null) {
                item = (AppEntry) iterator.next();
            }
            items.clear();

        }
    }

    /**
     * Refreshes the title, the three counts and the toolbar from the lists already held, without
     * querying the manager or touching the grids; a null list counts as 0.
     */
    final void updateCounts() {
        TextView textView;
        int itemCount;
        View view;
        TextView countText;

        textView = (TextView) findViewById(R.id.ppTextViewTitle);

        if (financeProtectionOn) {
            textView.setText(R.string.financial_aps_message);
        } else {
            textView.setText(R.string.privacy_aps_message);
        }

        if (itemsType1 != null) {
            itemCount = itemsType1.size();
        } else {
            itemCount = 0;
        }

        view = findViewById(R.id.footUninstall1);
        countText = (TextView) view.findViewById(R.id.pprbTextViewRBName);

        if (financeProtectionOn) {
            countText.setText(getString(R.string.protection_apps_on) + "(" + itemCount
                    + ")");
        } else {
            countText.setText(getString(R.string.protection_apps_off) + "(" + itemCount
                    + ")");
        }

        // finance items
        if (itemsType4 != null) {
            itemCount = itemsType4.size();
        } else {
            itemCount = 0;
        }

        view = findViewById(R.id.footUninstall4);
        countText = (TextView) view.findViewById(R.id.pprbTextViewRBName);

        if (financeProtectionOn) {
            countText
                    .setText(getString(R.string.protection_finance_on) + "(" + itemCount + ")");
        } else {
            countText
                    .setText(getString(R.string.protection_finance_off) + "(" + itemCount + ")");
        }

        // backup items
        if (itemsType2 != null) {
            itemCount = itemsType2.size();
        } else {
            itemCount = 0;
        }

        view = findViewById(R.id.footUninstall2);
        countText = (TextView) view.findViewById(R.id.pprbTextViewRBName);

        if (financeProtectionOn) {
            countText.setText(getString(R.string.protection_backup_on) + "(" + itemCount
                    + ")");
        } else {
            countText.setText(getString(R.string.protection_backup_off) + "(" + itemCount
                    + ")");
        }

        // switch
        View layoutInfo = findViewById(R.id.pptabsToolbarInfo);
        View layout = findViewById(R.id.layoutToolbarInfo);

        textView = (TextView) findViewById(R.id.pptabsLabel);

        if (financeProtectionOn) {
            textView.setText(R.string.finance_switch_on);

            layoutInfo.setBackgroundColor(getResources().getColor(
                    R.color.aps_started_background));
            layout.setBackgroundColor(getResources().getColor(
                    R.color.aps_started_background));

        } else {
            textView.setText(R.string.finance_switch_off);
            layoutInfo.setBackgroundColor(getResources().getColor(
                    R.color.aps_stopped_background));
            layout.setBackgroundColor(getResources().getColor(
                    R.color.aps_stopped_background));

        }
    }

    /**
     * Re-queries all three entry types and handles the sections in order 1, 4, 2, with tab codes
     * 100, 200, 300, matching the type mapping in ProtectionAddActivity. For each section it
     * rewrites the count label, then empties and refills the grid. It then runs the toast check
     * and updates the toolbar.
     */
    private void refreshData() {
        TextView textView;

        View view;
        TextView countText;

        textView = (TextView) findViewById(R.id.ppTextViewTitle);

        if (financeProtectionOn) {
            textView.setText(R.string.financial_aps_message);
        } else {
            textView.setText(R.string.privacy_aps_message);
        }

        itemsType1 = recordManager.getInstalledEntries(1);

        view = findViewById(R.id.footUninstall1);
        countText = (TextView) view.findViewById(R.id.pprbTextViewRBName);

        if (financeProtectionOn) {
            countText.setText(getString(R.string.protection_apps_on) + "("
                    + itemsType1.size() + ")");
        } else {
            countText.setText(getString(R.string.protection_apps_off) + "("
                    + itemsType1.size() + ")");
        }
        // Each section has its own pprbLayout, found inside that section's view, so the same id
        // serves all three.
        rowLayout1 = (LinearLayout) view.findViewById(R.id.pprbLayout);
        rowLayout1.removeAllViews();
        populateLayout(rowLayout1, itemsType1, 100);

        // finance items
        itemsType4 = recordManager.getInstalledEntries(4);

        view = findViewById(R.id.footUninstall4);
        countText = (TextView) view.findViewById(R.id.pprbTextViewRBName);

        if (financeProtectionOn) {
            countText.setText(getString(R.string.protection_finance_on) + "("
                    + itemsType4.size() + ")");
        } else {
            countText.setText(getString(R.string.protection_finance_off) + "("
                    + itemsType4.size() + ")");
        }
        rowLayout2 = (LinearLayout) view.findViewById(R.id.pprbLayout);
        rowLayout2.removeAllViews();
        populateLayout(rowLayout2, itemsType4, 200);

        // backup items
        itemsType2 = recordManager.getInstalledEntries(2);

        view = findViewById(R.id.footUninstall2);
        countText = (TextView) view.findViewById(R.id.pprbTextViewRBName);

        if (financeProtectionOn) {
            countText.setText(getString(R.string.protection_backup_on) + "("
                    + itemsType2.size() + ")");
        } else {
            countText.setText(getString(R.string.protection_backup_off) + "("
                    + itemsType2.size() + ")");
        }
        rowLayout3 = (LinearLayout) view.findViewById(R.id.pprbLayout);
        rowLayout3.removeAllViews();
        populateLayout(rowLayout3, itemsType2, 300);

        int itemCount = itemsType1.size() + itemsType4.size()
                + itemsType2.size();
        // Worked case: a previous total of 5 and a new total of 6 with finance protection off
        // shows the toast. The first refresh (total still 0) never shows it, and neither does any
        // refresh with protection on.
        if (itemCount > lastItemCount && lastItemCount != 0
                && !financeProtectionOn) {
            Toast.makeText(context, R.string.new_infection, Toast.LENGTH_LONG)
                    .show();
        }
        lastItemCount = itemCount;

        // switch
        View layoutInfo = findViewById(R.id.pptabsToolbarInfo);
        View layout = findViewById(R.id.layoutToolbarInfo);

        textView = (TextView) findViewById(R.id.pptabsLabel);

        if (financeProtectionOn) {
            textView.setText(R.string.finance_switch_on);

            layoutInfo.setBackgroundColor(getResources().getColor(
                    R.color.aps_started_background));
            layout.setBackgroundColor(getResources().getColor(
                    R.color.aps_started_background));

        } else {
            textView.setText(R.string.finance_switch_off);
            layoutInfo.setBackgroundColor(getResources().getColor(
                    R.color.aps_stopped_background));
            layout.setBackgroundColor(getResources().getColor(
                    R.color.aps_stopped_background));

        }
    }

    private void logCounts() {
        if (financeProtectionOn) {
        }

        if (!ListUtils.isNullOrEmpty(itemsType1)) {
            String count = "" + itemsType1.size();
        }
        if (!ListUtils.isNullOrEmpty(itemsType2)) {
            String count = "" + itemsType2.size();
        }
        if (!ListUtils.isNullOrEmpty(itemsType4)) {
            String count = "" + itemsType4.size();
        }
    }

    /**
     * Scans the installed packages for the name and returns the package manager's launch intent.
     * It returns null if the name or package list is null, if no package matches, or if the
     * package has no launch activity.
     */
    public Intent getLaunchIntent(String packageName) {
        PackageManager packageManager = getApplicationContext()
                .getPackageManager();
        List packages = PackageList.getInstalledPackages(context);
        if (packages == null || packageName == null) {
            return null;
        }
        for (Iterator iterator = packages.iterator(); iterator.hasNext(); ) {
            PackageInfo info = (PackageInfo) iterator.next();
            if (packageName.equals(info.applicationInfo.packageName)) {
                return packageManager.getLaunchIntentForPackage(info.packageName);
            }
        }
        return null;
    }

    @Override
    public void showConfirmDialog(int deletable) {
        // Only one dialog is shown at a time: a visible one is dismissed before a new one replaces
        // the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The prompt dialog is kept in the dialog field, so the dismiss checks here and in
        // onDestroy see it.
        dialog = new ProtectionMainDialog(
                this,
                this,
                getString(R.string.protection_setting_switch_title),
                getString(R.string.protection_setting_switch_on_dialog),
                getString(R.string.protection_setting_switch_rb2),
                getString(R.string.cancel));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 matters; it marks the grids for rebuild and re-reads the setting,
        // then falls through into the empty default.
        switch (requestCode) {
            case 100:
                needsRefresh = true;
                financeProtectionOn = settings.getBoolean(
                        NQSPFManager.EnumSettingTag.finance_account_protection, true);
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protection_main_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recordManager = ProtectionManager.getInstance(context.getApplicationContext());
        packageManager = getPackageManager();

        List results = VirusResultStore.loadVirusItems(context);
        // Packages with scan result type 2 are marked not installed before onResume loads the
        // lists, so the first refresh already leaves them out.
        for (int i = 0; i < results.size(); i++) {
            if (((ResultItem) results.get(i)).type == 2) {
                recordManager.updateInstalled(((ResultItem) results.get(i)).packageName, 0);
            }
        }

        TextView textView = (TextView) findViewById(R.id.mfkcTextViewViewTitle);
        textView.setText(R.string.title_privacy_applications_security);

        // onResume and onActivityResult both read settings, so it must be set here first.
        settings = NQSPFManager.getInstance(context).settingTagPrefs;
        financeProtectionOn = settings.getBoolean(
                NQSPFManager.EnumSettingTag.finance_account_protection, true);

        headerLayout = (LinearLayout) findViewById(R.id.layoutToolbarSwitch);
        // Tapping the toolbar switch area goes to a ProtectionToggleListener built with this
        // activity.
        headerLayout.setOnClickListener(new ProtectionToggleListener(this));

        titles = new String[1];
        titles[0] = getString(R.string.revoke_app);

        scanButton = findViewById(R.id.mfkcImageViewLeftAction);
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setOnClickListener(new ShowDialogListener(this));

    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and clears the grids before the lists are recycled, and calls super
        // only after the icon references are dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        if (rowLayout1 != null) {
            clearLayout(rowLayout1);
            rowLayout1.removeAllViews();
            rowLayout1 = null;
        }

        if (rowLayout2 != null) {
            clearLayout(rowLayout2);
            rowLayout2.removeAllViews();
            rowLayout2 = null;
        }

        if (rowLayout3 != null) {
            clearLayout(rowLayout3);
            rowLayout3.removeAllViews();
            rowLayout3 = null;
        }

        if (itemsType1 != null) {
            recycleItems(itemsType1);
            itemsType1 = null;
        }

        if (itemsType4 != null) {
            recycleItems(itemsType4);
            itemsType4 = null;
        }

        if (itemsType2 != null) {
            recycleItems(itemsType2);
            itemsType2 = null;
        }

        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume so the flag tracks changes made elsewhere; the grids and labels are
        // redrawn only when needsRefresh is set.
        financeProtectionOn = settings.getBoolean(
                NQSPFManager.EnumSettingTag.finance_account_protection, true);

        if (needsRefresh) {
            refreshData();
            // logCounts runs only on the first rebuild of this instance.
            if (!checkedOnce) {
                logCounts();
                checkedOnce = true;
            }
            needsRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtil.logDebug("ProtectionMainActivity", "count=" + recordManager.countNeedReport());
        // countNeedReport is queried again here. With a positive count the request type is set to
        // 4, then a session starts with argument 32 and a Handler created on this thread. Any
        // exception is printed and swallowed, so stopping continues.
        if (recordManager.countNeedReport() > 0) {
            try {
                CloudConfig.requestType = 4;
                CloudSession.create(context).start(null, 32,
                        new Handler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
