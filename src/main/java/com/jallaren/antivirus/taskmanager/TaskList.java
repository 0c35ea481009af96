/*
 * Activity that lists running processes, preselects which ones to clean, and runs the cleanup.
 * Each onResume calls startLoading, which runs TaskListRefreshTask through a ProgressTask: the
 * task replaces taskList, marks rows in computeSelection, caches memory totals, and then calls
 * refreshUi to redraw and push the list into the adapter. A tap on the button bar hands the
 * selected rows to TaskListCleanupTask along with the handler, whose message 1 later ends the
 * cleaning state. The flags loading, cleaning, destroyed and alive gate what the refresh task, the
 * handler and CheckClickListener may do with the shared fields.
 */
package com.jallaren.antivirus.taskmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.applist.AppListStore;
import com.jallaren.antivirus.ui.BaseListActivity;
import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.antivirus.util.ByteUtil;
import com.jallaren.antivirus.util.CommonUtil;
import com.jallaren.antivirus.util.FilterItem;
import com.jallaren.antivirus.util.async.ProgressTask;
import com.jallaren.system.PackageUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskList extends BaseListActivity implements View.OnClickListener {   
    Context appContext;
    TaskAdapter adapter;
    /**
     * Count of preselected rows. computeSelection sets it off the UI thread, and refreshUi shows
     * it.
     */
    private int selectedCount;
    /**
     * Replaced by a new list on each load; null until the first load finishes.
     */
    CopyOnWriteArrayList taskList;

    /**
     * Created along with the activity; it holds the activity only weakly.
     */
    private TaskListHandler handler = new TaskListHandler(this);
    FilterItem scanCondition;
    private LinearLayout buttonBar;
    private ProgressBar progressBar;
    TextView summaryText;

    /**
     * Explicit intent that opens this activity.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TaskList.class);
        return intent;
    }
    
    /**
     * Takes this app's own process out of the selection, then hands the selection to
     * TaskListCleanupTask.
     */
    private void startCleanup(ArrayList selectedItems) {
        AppProcessInfo selfInfo = null;
        
        // Only the first row with this app's package is dropped, and the caller's list itself is
        // changed.
        for (AppProcessInfo info : (ArrayList<AppProcessInfo>) selectedItems) {
            if (info.packageName.equals(CommonUtil.getSelfPackageName(getApplicationContext()))){
                selfInfo = info;
                break;
            }
        }
        if (selfInfo != null ) {
            selectedItems.remove(selfInfo);
        }
    	// The cleanup task also receives the progress bar and the handler.
    	TaskListCleanupTask cleanupTask = new TaskListCleanupTask(this, appContext, selectedItems, progressBar, handler);
    	cleanupTask.execute();
    }
        
    /**
     * Cached display values. updateSummary(true) or the refresh task writes them, and
     * updateSummary(false) reads them.
     */
    long availableMb;
    int memoryKb;
    TextView actionText;  
    private long startTime = PackageUtil.currentTime();
    
    /**
     * True from the start of a cleanup until handler message 1. While it is true, the back key is
     * swallowed.
     */
    boolean cleaning = false;
    /**
     * Non-null while a load is in flight. The refresh task resets it when it finishes or is
     * cancelled.
     */
    ProgressTask loadTask = null;
    
    /**
     * Set at the start of onDestroy, so a load that is still running skips its work and its UI
     * update.
     */
    boolean destroyed = false;
    /**
     * Only the first load passes a progress title; later loads pass null.
     */
    private boolean firstLoad = true;
    
    /**
     * With reportMemory false, only the process count is fresh, and both memory figures come from
     * the cache. For example, a task memory total of 2097152 gives a memoryKb of 2048.
     */
    private void updateSummary(boolean reportMemory) {
    	int processCount = 0;

        if (null != taskList) {
        	processCount = taskList.size();
        }
        
        if (reportMemory) {
            availableMemory = PackageUtil.getAvailableMemory(appContext);
            availableMb = (int)ByteUtil.toMegabytes(availableMemory);
            taskMemory = computeTaskMemory();
            memoryKb = (int)(taskMemory / 1024);
        }

        String text = String.format(getString(R.string.task_status_sum), processCount, memoryKb, availableMb);
        summaryText.setText( text);
    }
    
    long availableMemory;
    long taskMemory;  

    /**
     * Toggled by handler messages 100000 and 100001.
     */
    boolean loading = false;
    private void startLoading() {
        String title = null;
        // Only one load runs at a time: a load in flight, or the loading flag, makes repeated
        // onResume calls do nothing.
        if (loadTask != null || loading) {
            return;
        }
        
        if (firstLoad) {
            firstLoad = false;
            title = getString(R.string.task_progress_title);
        }
               
        loadTask = new ProgressTask(this, title, new TaskListRefreshTask(this));
        loadTask.execute();
    }

    private String packageName;
    private ListView listView;      
    
    /**
     * Must run after setContentView. The progress bar starts hidden, and the button bar is what
     * starts a cleanup.
     */
    private void bindViews() {
        summaryText = (TextView) findViewById(R.id.summary_text);
        buttonBar = (LinearLayout) findViewById(R.id.button_bar);
        actionText = (TextView) findViewById(R.id.action_text);
        buttonBar.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.suite_progress_bar);
        progressBar.setVisibility(View.GONE);
        listView = getListView();
    }
    
    /**
     * This method should be called in the UI thread.
     */
    final void refreshUi() {
        // Uses the memory figures the refresh task cached instead of measuring again on the UI
        // thread.
        this.updateSummary(false);
        // ext promote add
        String promote = getIntent().getStringExtra("ext_promote");
        // A non-empty "ext_promote" extra replaces the summary text just written.
        if(!TextUtils.isEmpty(promote)) {
            summaryText.setText(promote);
        }
        
        // For example, three preselected rows give the cleanup label followed by "(3)".
        if(selectedCount > 0)
            actionText.setText( this.getString(R.string.cleanup_text)+"("+selectedCount+")");
        else
            actionText.setText( this.getString(R.string.cleanup_text));
        
        this.adapter.setItems(taskList);
        // A list of exactly one row greys out the label. This matches onCleanClick, which refuses
        // to clean a one-row list.
        if( taskList != null && taskList.size() == 1) {
            actionText.setTextColor(getResources().getColor(R.color.suite_text_gray));
        } else {
            actionText.setTextColor(getResources().getColor(R.color.suite_night_text_white));
        }
    }
    
    
    /**
     * This method should NOT be called in the UI thread.
     * 
     * The process list must be set previously. 
     */
    final void computeSelection() {
        // The checks run in order, and the first match wins. The app's own package, a blacklisted
        // package, and a flagged package that is not whitelisted all leave a row unselected;
        // anything else is selected and counted. For example, a flagged but whitelisted package is
        // selected.
        ArrayList homePacks = AppHelper.getHomeLauncherPackages(appContext);
        ArrayList wallpaperPacks = AppHelper.getWallpaperPackages(appContext);
        selectedCount = 0;

        for (AppProcessInfo item : (CopyOnWriteArrayList<AppProcessInfo>) taskList) {
        	// The flagged value is stored on every row first; CheckClickListener and
        	// applySelections read it later.
        	item.flagged = AppHelper.shouldScanPackage(appContext, item.packageName, homePacks, wallpaperPacks);
            if (item.packageName.equals( this.getPackageName() ) ) {
            	item.selected = false;// never select this app itself.
            } else if ( AppListStore.isInBlacklist(appContext, item.packageName)){
            	item.selected = false;
            } else if (item.flagged  && !AppHelper.isWhitelisted(appContext, item.packageName)) {
                item.selected = false;
            } else {
            	item.selected = true;
            	++selectedCount;
            }
        }
    }
    
    /**
     * This method should be called before starting loading.
     */
    private void initCondition() {
    	scanCondition = new FilterItem();
    	// Default filter. Only a query_condition extra of 1 changes it, putting the INTERNET
    	// permission name into the packageName field.
    	scanCondition.typeFlags = 3;
    	
        if (getIntent() != null) {
            switch (getIntent().getIntExtra("com.jallaren.mobileguard.query_condition", 0)) {
            case 1:
            	scanCondition.typeFlags = 3;
            	scanCondition.packageName = Manifest.permission.INTERNET;
                break;
            }
        }
    }

    private void onCleanClick() {
      if (adapter != null) {
            // A one-row list is refused with a toast before any selection is read.
            if (adapter.getItems() != null && adapter.getItems().size() == 1) {
                Toast.makeText(appContext, R.string.cleanup_not_allow_to_cleanup_itself, Toast.LENGTH_SHORT).show();               
            }  else {
                ArrayList selectedItems = adapter.getSelectedItems();
                if (selectedItems != null && adapter.getCount() == selectedItems.size()) {
                }
            
                // getSelectedItems returns null for an empty adapter, which falls through with no
                // message. An empty selection gets a toast.
                if (null != selectedItems) {
                    if (selectedItems.size() > 0) {
                        // The steps run in this order: start the cleanup, apply each row's choice,
                        // and recompute the summary with fresh memory figures. Then the screen is
                        // marked as cleaning, and the cleanup button stays disabled until handler
                        // message 1.
                        this.startCleanup(selectedItems);
                        this.applySelections(appContext);
                        updateSummary(true);
                        cleaning = true;
                        
                        cleanButton.setEnabled(false);
                    } else {
                        Toast.makeText(appContext, R.string.cleanup_nothing_to_clean, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Sums the usage of every row and returns 0 while taskList is null. An exception stops the
     * sum, and the partial total is returned.
     */
    final int computeTaskMemory() {
        int total = 0;
        try {
        	Context context = getApplicationContext();
            if (null != taskList) {
                for (AppProcessInfo info : (CopyOnWriteArrayList<AppProcessInfo>) taskList) {                
                    total += info.loadMemoryUsage(context);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return total;
    } 
    
    /**
     * Called by CheckClickListener after each toggle to update the count in the cleanup label.
     */
    public void refreshCleanButton()
    {   
        for (AppProcessInfo item : (CopyOnWriteArrayList<AppProcessInfo>) taskList) {
            if (item.packageName.equals(this.packageName)) {
            }
        }
        
        if(adapter.getSelectedItems().size() > 0)
        {
            actionText.setText( this.getString(R.string.cleanup_text)+"("+adapter.getSelectedItems().size()+")");
        }
        else
        {
            actionText.setText( this.getString(R.string.cleanup_text));
        }        
    }
    
    /**
     * The cleanup_button view, which closes the activity. It is disabled while cleaning.
     */
    View cleanButton;
    /**
     * Uses the same argument mapping as CheckClickListener: flagged rows pass true with their
     * selection, and others pass false with its inverse. Does nothing when the adapter is missing
     * or empty.
     */
    protected void applySelections(Context context) {
        
        if (adapter == null || adapter.getCount() < 1) return;
        
        int count = adapter.getCount();
        for (int i = 0; i< count; i++) {
            AppProcessInfo item = adapter.getItemAt(i);
            
            if (item.flagged) {
                AppHelper.applyAppAction(context, item.packageName, true, item.selected);
            } else {
                AppHelper.applyAppAction(context, item.packageName, false, !item.selected);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the button bar is handled, and it starts a cleanup.
        switch (v.getId()) {
        case R.id.button_bar:
            onCleanClick();
            break;
        }
    }
 
    @Override
    public boolean onContextItemSelected(MenuItem item) {
                
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView has to come before bindViews, and initCondition has to run before
        // onResume starts the first load.
        setContentView(R.layout.mobileguard_task_list);
        appContext = this.getApplicationContext();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((TextView)findViewById(R.id.title)).setText(R.string.my_task_killer);
        packageName = getPackageName();
        bindViews();
        initCondition();
        // taskList is still null here, so this shows zero processes and a zero task total.
        updateSummary(true);
        // The adapter starts on an empty list and receives real rows in refreshUi.
        this.adapter = new TaskAdapter(this, new CopyOnWriteArrayList(), this.scanCondition);       
        listView.setAdapter(adapter); 
        
        cleanButton = findViewById(R.id.cleanup_button);
        cleanButton.setOnClickListener(new FinishOnClickListener(this));

        // From this point TaskListHandler acts on messages; onDestroy turns this off again.
        alive = true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	if (adapter == null) {
    		return;
    	}
    }
    boolean alive = false;

    @Override
    protected void onDestroy() {
        
        // Set before the list is cleared, so a load that is still running skips its UI update.
        destroyed = true;
            
        if (null != taskList) {
            taskList.clear();
        }
            
        super.onDestroy();
        System.gc();      
        alive = false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While cleaning, returning false stops the back key from closing the screen.
        if ((keyCode==KeyEvent.KEYCODE_BACK) && cleaning) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (null == adapter) {
            return;
        }

        AppProcessInfo item = adapter.getItemAt(position);

        // Tapping a row toggles its checkbox through performClick, which runs CheckClickListener.
        // The app's own row, whose checkbox is hidden, is skipped.
        if (!packageName.equals(item.packageName)) {
            ((ViewHolder)v.getTag()).checkBox.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloads on every resume; startLoading ignores the call if a load is still running.
        startLoading();
    }
    
}
