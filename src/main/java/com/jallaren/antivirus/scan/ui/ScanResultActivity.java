/*
 * Shows the detailed list of detected threats and lets the user act on them or rescan. onCreate
 * reads the launch extras, then loadResults fills resultItems from one of three sources depending
 * on from: the stored result database (3), the security report (2), or the live controller handed
 * over by ScanActivity (any other value). addLeakItems then splices privacy-leak entries into the
 * same list. bindViews and setupAdapter must run after loading, because the adapter is built from
 * resultItems and the three counts. Each onResume runs refreshUi, which re-checks disk and
 * installed packages, updates colours and buttons, and marks items deleted.
 */
package com.jallaren.antivirus.scan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.antiexploit.AntiLeakManager;
import com.jallaren.antivirus.antiexploit.EnumAntiLeak;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.ScanCommon;
import com.jallaren.antivirus.scan.EnumVirusEngine;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.securityreport.SecurityReportManager;
import com.jallaren.antivirus.util.ListUtils;
import com.jallaren.antivirus.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 扫描结果详情界面。
 * <p>
 * 展示扫描得到的威胁列表，包括恶意软件、盗版应用和隐私泄露。
 * 数据可来自扫描结果数据库、安全报告或刚完成的扫描。
 * </p>
 */
public class ScanResultActivity extends ScanBaseActivity {
	/**
	 * 页面来源标识，决定显示哪种数据：
	 * 2=安全报告, 3=扫描结果数据库.
	 */
	private int from = 0;
	/** 结果列表适配器。 */
	private ResultListAdapter adapter;
	/** 扫描结果项列表。 */
	private ArrayList resultItems;
	/** 扫描是否全部完成。 */
	private boolean isScanAllDone = false;
	/** 病毒/恶意软件数量。 */
	private int virusCount = 0;
	/** 隐私泄露项数量。 */
	private int leakCount = 0;
    /**
     * Number of RESULTRISKY items; they sit after the virus block (and after any leak entries) in
     * resultItems.
     */
    private int pirateCount = 0;
	private LinearLayout actionLayout;
	private TextView statusLabel;
	private ListView resultList;
	private FrameLayout emptyContainer;
	private LinearLayout bottomContainer;
	private LinearLayout listContainer;
	private View headerView;
	private View footerView;
	private View backgroundView;
	private Button secondaryButton;
	private Button primaryButton;
	private TextView statusText;
	private TextView titleText;
	private TextView countText;
	private int scannedNum; // 已扫描文件数
    private int scanType;
	private long localScanSecond;
	private long cloudScanSecond;
    private int reportItemId;
	private boolean showingEmptyState;
    private AntiLeakManager antiLeakChecker;
	/**
	 * Size of resultItems when the adapter was built.
	 */
	private int groupCount = 0;
    private View.OnClickListener actionClickListener;
    private View.OnClickListener retryClickListener;
	/**
	 * Cleared by every refreshUi; while true, the back key is swallowed for sources other than the
	 * security report. Package-private so other classes in the package can set it.
	 */
	boolean backPressBlocked = false;
	private boolean cloudSuccess = false;
	private int screenHeight = 0;
	/**
	 * From the isShowLeak extra; when true, addLeakItems zeroes the virus and pirate counts and
	 * lists blocked leaks as well.
	 */
	private boolean showLeak = false;

	/**
	 * The two listeners keep a reference to this activity and are shared by the views wired up in
	 * bindViews.
	 */
	public ScanResultActivity() {
		this.showingEmptyState = false;
		actionClickListener = new ActionClickListener(this);
		retryClickListener = new RetryClickListener(this);
	}

	/**
	 * Builds a ResultItem only for the leak entries created in addLeakItems; fields such as type,
	 * fullPath and packageName stay at their defaults.
	 */
	private ResultItem createResultItem(int resultType, EnumAntiLeak leakType,
			String fileName, String category, String description,
			EnumVirusEngine classify, boolean isDeleted) {
		ResultItem group = new ResultItem();
		group.resultType = resultType;
		group.leakType = leakType;
		group.fileName = fileName;
		group.category = category;
		group.description = description;
		group.classify = classify;
		group.isDeleted = isDeleted;
		return group;

	}

	/**
	 * Starts from an empty list, so a source that yields nothing still leaves a usable, non-null
	 * list for the adapter.
	 */
	private void loadResults() {
        resultItems = new ArrayList(2);
		if (from == 3) {
			ArrayList records = (ArrayList) VirusResultStore.loadVirusItems(context);
			for (int i = 0; i < records.size(); i++) {
				ResultItem resultItem = (ResultItem) records.get(i);
				 // Each virus record goes in at index virusCount before the count grows. For
				 // example, viruses A and B give [A, B], and a risky record R then goes in at
				 // virusCount + pirateCount = 2.
				 if(resultItem.resultType == ResultItem.RESULTVIRUS){
					resultItems.add(virusCount++, resultItem);
                }else if(resultItem.resultType == ResultItem.RESULTRISKY){
					// The post-increment makes the next risky record land one slot further on;
					// records with any other resultType are skipped.
					resultItems.add(virusCount+pirateCount++, resultItem);
				}
                // The sort runs inside the loop, so it runs after every record, and
                // ResultComparator decides the final order.
                Collections.sort(resultItems, new ResultComparator(this));
			}
		} else if (from == 2) {
			isScanAllDone = true;
			scanType = 5;
            loadSecurityReport();
		} else {
			// Under the lock, the listener and handler are detached so the running controller
			// stops calling back. The results and counts are then taken, and the controller is
			// destroyed and cleared so the hand-off happens only once. If scanResults is null, the
			// empty list built above is kept.
			synchronized (ScanActivity.controllerLock) {
				if (ScanActivity.scanController != null) {
                    ScanActivity.scanController.listener = null;
                    ScanActivity.scanController.handler = null;
					// Defaults to 2 when the launching intent does not carry scanType.
					scanType = getIntent().getIntExtra("scanType", 2);
                    if(ScanActivity.scanController.scanResults != null){
                        resultItems = ScanActivity.scanController.scanResults;
                    }
					virusCount = ScanActivity.scanController.virusCount;
					// The controller's privacyCount is used as the pirate count.
					pirateCount = ScanActivity.scanController.privacyCount;
					LogUtil.logError("test", "mViursCount:" + virusCount+"mPirateCount:"+pirateCount);
					ScanActivity.scanController.destroy();
					ScanActivity.scanController = null;
				}
			}
		}
		// Runs for all three sources, after the virus and risky counts are known, because leak
		// entries are inserted at index virusCount.
		addLeakItems();
	}


    /**
     * Returns with the list unchanged when the report has no controller or no results, or when
     * reportItemId is neither 8 nor 9.
     */
    private void loadSecurityReport() {
        SecurityReportManager report = SecurityReportManager.getInstance();
        if( report.scanController == null || report.scanController.scanResults  == null){
            return;
        }
        switch (reportItemId) {
            case 8:
                ArrayList<ResultItem> resultItemList = report.scanController.scanResults;
                for(ResultItem items:resultItemList){
                    // The contains check skips a result that is already in the list, so the count
                    // below counts distinct entries only.
                    if(items.resultType == ResultItem.RESULTVIRUS && !resultItems.contains(items)){
                        resultItems.add(items);
                    }
                }
                titleText.setText(R.string.virus_main_dection_detail);
                // The list started empty and only virus items were added, so its size is the virus
                // count.
                virusCount = resultItems.size();
                break;
            case 9:
                ArrayList<ResultItem> piratItems = report.scanController.scanResults;
                for(ResultItem items:piratItems){
                    if(items.resultType == ResultItem.RESULTRISKY && !resultItems.contains(items)){
                        resultItems.add(items);
                    }
                }
                pirateCount = resultItems.size();
                titleText.setText(R.string.pirate_main_dection_detail);
                break;
            default:
                break;
        }
    }


    /**
     * Leak entries come in only when the security report is the source or AppHelper reports
     * anti-exploit threats; otherwise leakCount is zero. With the report as source and showLeak
     * false, leakCount is zeroed and no entries are added.
     */
    private void addLeakItems(){
        if ((from == 2 || AppHelper.hasAntiExploitThreats(context) )) {
            AntiLeakManager leakManager = new AntiLeakManager(context);// 隐私信息实例
            leakCount = AppHelper.getAntiExploitCount(context);
            // With showLeak, virusCount is zero, so each leak entry is inserted at the front of
            // the list.
            if(showLeak) {
                virusCount = 0;
                pirateCount = 0;
                leakCount = AppHelper.getSupportedExploitCount(context);
            }else if(from == 2){
                leakCount = 0;
                return;
            }
            HashSet<EnumAntiLeak> supportedLeaks = leakManager.getSupportedLeaks();
            // Only USSD and PHISHING_401 produce entries, and without showLeak only unblocked ones
            // do. Each entry goes in at the same index, so a later one ends up in front of an
            // earlier one.
            for (EnumAntiLeak leakType : supportedLeaks) {
                boolean isLeakDisabled = leakManager.isBlocked(leakType);
                if (showLeak || !isLeakDisabled) {
                    if (leakType == EnumAntiLeak.USSD) {
                        // The isDeleted flag mirrors whether the leak is currently blocked.
                        ResultItem itemInfo = createResultItem(ResultItem.RESULTLEAK, leakType,
                                getString(R.string.anti_exploit_ussd_title),
                                getString(R.string.anti_exploit_list_button_send_tts), getString(R.string.anti_exploit_ussd_info),
                                EnumVirusEngine.other, isLeakDisabled);
                        resultItems.add(virusCount, itemInfo);
                    } else if (leakType == EnumAntiLeak.PHISHING_401) {
                        ResultItem itemInfo = createResultItem(ResultItem.RESULTLEAK, leakType,
                                getString(R.string.anti_exploit_phishing_401_title),
                                getString(R.string.anti_exploit_phishing_401_tts),
                                getString(R.string.anti_exploit_phishing_401_info),
                                EnumVirusEngine.other, isLeakDisabled);
                        resultItems.add(virusCount, itemInfo);
                    }
                }
            }
        } else {
            leakCount = 0;
        }
    }
	/**
	 * 绑定UI组件到布局视图。
	 */
	private void bindViews() {
		statusText = (TextView) findViewById(R.id.text_noleak);
		footerView = (View) findViewById(R.id.bottom_container);
		headerView = (View) findViewById(R.id.view_title);
		listContainer = (LinearLayout) findViewById(R.id.ScrollView1);
		backgroundView = (View) findViewById(R.id.view_bg);
		actionLayout = (LinearLayout) findViewById(R.id.actionlayout);
		statusLabel = (TextView) findViewById(R.id.main_result_title);
		resultList = (ListView) findViewById(R.id.exValueList);
		emptyContainer = (FrameLayout) findViewById(R.id.layout_bottom);
		bottomContainer = (LinearLayout) findViewById(R.id.layout_result_action);
		primaryButton = (Button) findViewById(R.id.button_result_action_right);
		secondaryButton = (Button) findViewById(R.id.button_result_action_left);
		countText = (TextView) findViewById(R.id.text_title_description);
		headerView.setBackgroundResource(R.color.nq_nqms_hasvirus);
		// titleText was looked up in onCreate; the generic title is overridden for report items 6,
		// 8 and 9.
		titleText.setText(R.string.text_main_dection_detail);
            switch (reportItemId) {
                case 6:
                    titleText.setText(R.string.scan_result_leak_detail);
                    break;
                case 8:
                    titleText.setText(R.string.virus_main_dection_detail);
                    break;
                case 9:
                    titleText.setText(R.string.pirate_main_dection_detail);
                    break;
                default:
                    break;
            }

		// The action layout and the left button share one listener; the right button retries.
		actionLayout.setOnClickListener(actionClickListener);
		primaryButton.setOnClickListener(retryClickListener);
		secondaryButton.setOnClickListener(actionClickListener);
	}

	/** 为结果列表创建并设置适配器。 */
	private void setupAdapter() {
        // The adapter gets the three counts so it can split the flat list into its sections.
        adapter = new ResultListAdapter(this, context, resultItems,
                virusCount, leakCount, pirateCount);
        resultList.setAdapter(adapter);
        groupCount = ListUtils.nonNull(resultItems).size();
	}

	/**
	 * 通过检查文件是否仍存在于磁盘上，来检测是否有文件类威胁。
	 *
	 * @return 如果任意文件类威胁仍存在则返回true
	 */
    private boolean hasExistingFile() {
        // Looks only at VIRUS_FILE items and stops at the first whose fullPath is still on disk.
        boolean hasFile = false;
        int totalSize = resultItems.size();
        for (int i = 0; i < totalSize; i++) {
            if ((((ResultItem) resultItems.get(i)).type == VirusItem.VIRUS_FILE)) {
                if (new File(((ResultItem) resultItems.get(i)).fullPath).exists()){
                    hasFile = true;
                    break;
                }
            }
        }
        return hasFile;
    }

	/**
	 * 检查结果列表中是否有包名仍安装在系统中的项。
	 *
	 * @return 如果任意一项的应用包仍已安装则返回true
	 */
    private boolean hasInstalledPackage() {
        // Checks every item's packageName whatever its type; the first one PackageManager resolves
        // ends the loop with true.
        boolean hasPackage = false;
        int totalSize = resultItems.size();
        for (int i = 0; i < totalSize; i++) {
            try {
                context.getPackageManager().getApplicationInfo(((ResultItem) resultItems.get(i)).packageName, PackageManager.GET_ACTIVITIES);
                hasPackage = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return hasPackage;
    }

	/**
	 * 判断所有威胁是否已被清除。
	 *
	 * @return 如果不再存在未处理的威胁则返回true
	 */
    final boolean isNothingLeft() {
        // Returns false as soon as any file item still exists on disk or any package item is still
        // installed.
        boolean nothingLeft = true;
        int totalSize = resultItems.size();
        for (int i = 0; i < totalSize; i++) {
            if (((ResultItem) resultItems.get(i)).type == VirusItem.VIRUS_FILE) {
                if (new File(((ResultItem) resultItems.get(i)).fullPath).exists()) {
                    nothingLeft = false;
                    break;
                }
            } else if (((ResultItem) resultItems.get(i)).type == VirusItem.VIRUS_PACKAGE) {
                try {
                    context.getPackageManager().getApplicationInfo(((ResultItem) resultItems.get(i)).packageName, PackageManager.GET_ACTIVITIES);
                    nothingLeft = false;
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Even with the list empty of threats, outstanding anti-exploit threats count as something
        // left. From the security report they count only when showLeak is set.
        if(nothingLeft){
            if(from != 2){
                if((AppHelper.hasAntiExploitThreats(context))){
                    nothingLeft = false;
                }
            }else{
                if(showLeak && AppHelper.hasAntiExploitThreats(context)){
                    nothingLeft = false;
                }
            }
        }
        return nothingLeft;
    }

	/**
	 * 同步列表中删除状态。
	 */
	private void syncDeletedState() {
		// Re-derives isDeleted for every item. An item counts as present only if it still matches
		// what was recorded: leak entries need an unblocked leak, and files and packages need the
		// same size. Anything else is flagged deleted.
		if (resultItems != null) {
			boolean fileExists = false;
			for (int i = 0; i < resultItems.size(); i++) {
				ResultItem resultItem = (ResultItem) resultItems.get(i);
				fileExists = false;
				if (resultItem.resultType == ResultItem.RESULTLEAK) {
					fileExists = antiLeakChecker.hasUnblockedLeak(resultItem.leakType);
				} else {
					if (resultItem.type == VirusItem.VIRUS_FILE) { // 文件
						if (new File(resultItem.fullPath).exists()) { // 文件尚存在
							// A file whose length differs from the recorded fileSize is treated as
							// gone, even though the path exists.
							if (resultItem.fileSize == new File(
									resultItem.fullPath).length()) { // 文件大小未变化
								fileExists = true;
								resultItem.isDeleted = false;
							}
						}
					} else if (resultItem.type == VirusItem.VIRUS_PACKAGE) { // 应用程序
						// The installed-application list is fetched again for each package item;
						// the flag also includes packages that were uninstalled but kept their
						// data.
						@SuppressWarnings("deprecation")
						List<ApplicationInfo> installedApps = getPackageManager()
								.getInstalledApplications(
										PackageManager.GET_UNINSTALLED_PACKAGES);
						int appSize = installedApps.size();
						for (int j = 0; j < appSize; j++) {
							ApplicationInfo appInfo = installedApps.get(j);
							// Package names are compared ignoring case, and the app counts as
							// present only if its size still equals the recorded fileSize.
							if ((appInfo.packageName)
									.compareToIgnoreCase(resultItem.packageName) == 0) { // 应用程序尚存在
								if (resultItem.fileSize == ScanCommon.getPackageSize(context, // 应用程序大小未变化
										resultItem.packageName)) {
									fileExists = true;
									resultItem.isDeleted = false;
									break;
								}
							}
						}
					}
				}
				if (!fileExists) {
					resultItem.isDeleted = true;
				}
			}
		}
		if (adapter != null) {
			// Tells the list to redraw with the updated isDeleted flags.
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 根据当前列表内容更新界面。
	 */
	private void refreshUi() {
		// Re-enables the back key each time the screen is refreshed.
		backPressBlocked = false;
		LogUtil.logError("test", "RefreshUi = " + isNothingLeft()+"mFrom"+ from);
		// The check touches the disk and PackageManager for every item, and it runs once more in
		// the log line above.
		boolean nothingLeft = isNothingLeft();
		if (!nothingLeft) {
             backgroundView.setBackgroundResource(R.color.nq_nqms_hasvirus);
            if(reportItemId == -1){
                titleText.setText(R.string.text_main_dection_detail);
            }
            emptyContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
			statusLabel.setText(R.string.text_status_rusult);
		} else {
            // Sources other than the security report switch to the safe layout with a rescan
            // button. The security report keeps its layout and turns the left button into a
            // non-clickable finish label.
            if (from != 2) {
			showingEmptyState = true;
                if(reportItemId == -1){
                    titleText.setText(R.string.text_main_dection);
                }
			emptyContainer.setVisibility(View.GONE);
			bottomContainer.setVisibility(View.VISIBLE);
                bottomContainer.setBackgroundResource(R.color.nq_nqms_safe);
                backgroundView.setBackgroundResource(R.color.nq_nqms_safe);
            statusText.setText(getResources().getString(R.string.NoExploit));
            primaryButton.setText(R.string.rescan);
            }else{
                backgroundView.setBackgroundResource(R.color.nq_nqms_safe);
                secondaryButton.setClickable(false);
                secondaryButton.setText(R.string.finish);
                secondaryButton.setTextColor(getResources().getColor(R.color.insall_detection));
                secondaryButton.setBackgroundResource(R.drawable.white_bg_selector);
            }
        }
		String listTitle = getResources().getString(R.string.value_detection_result);
		countText.setText(listTitle);
        if (from == 3 || from == 2) {
            findViewById(R.id.view_title).setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
			// The bottom margin grows with the screen height: 1920 gives 180, 1280 gives 120, and
			// 800 or less gives 90. Only heights above 1500 reach the first branch.
			if (screenHeight > 800 && screenHeight > 1500) {
                listParam.setMargins(0, 0, 0, 180);
			} else if (screenHeight > 800) {
                listParam.setMargins(0, 0, 0, 120);
			} else{
                listParam.setMargins(0, 0, 0, 90);
            }
            listContainer.setLayoutParams(listParam);
		} else {
            // A live scan result shows no bottom button bar here, so the list fills the whole
            // container with no margin.
            RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(
                   LinearLayout.LayoutParams.MATCH_PARENT,
                   LinearLayout.LayoutParams.MATCH_PARENT);
            listContainer.setLayoutParams(listParam);
		}
		// Runs last so the adapter redraws with the updated deleted flags after the layout
		// changes.
		syncDeletedState();
	}
    /*页尾更新*/
     final void updateFooter(){
         // Chooses one of three adapter footers: no threats when both counts are zero, the file
         // footer when a file is still on disk and no listed package is installed while
         // anti-exploit threats exist, otherwise the general threat footer.
         if(virusCount + pirateCount == 0){
             statusLabel.setText(R.string.exploit_list_title);
             adapter.showNoThreatFooter();
         }else {
             if(hasExistingFile() && !hasInstalledPackage()
                    &&AppHelper.hasAntiExploitThreats(context)){
                 statusLabel.setText(R.string.exploit_list_title);
                 adapter.showFileThreatFooter();
             }else{
                 statusLabel.setText(R.string.exploit_list_title);
                 adapter.showThreatFooter();
             }
         }
     }

	@Override
	protected void onBack() {
		// The security report caller gets RESULT_OK back; other callers get no result set.
		if (from == 2) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			finish();
		}
	}
	@Override
	public void onSessionReset() {
		// A reset simply re-runs the full refresh.
		refreshUi();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_result);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		LogUtil.logError("test", "mFrom=" + from);
        scannedNum = intent.getIntExtra("scanedNum", 0);
		cloudScanSecond = intent.getLongExtra("cloudScanSecond", 0);
		localScanSecond = intent.getLongExtra("localScanSecond", 0);
		// Negative durations from the caller are clamped to zero.
		if (localScanSecond < 0) {
			localScanSecond = 0;
		}
		if (cloudScanSecond < 0) {
			cloudScanSecond = 0;
		}

        isScanAllDone = intent.getBooleanExtra("isScanAllDone", false);
		cloudSuccess = intent.getBooleanExtra("isCloudSuccess", false);
        reportItemId =  intent.getIntExtra("report_item_id", -1);
        showLeak = getIntent().getBooleanExtra("isShowLeak",false);

		antiLeakChecker = new AntiLeakManager(context);
		// Looked up before loadResults because loadSecurityReport already sets the title text.
		titleText = (TextView)findViewById(R.id.text_title);
		// The order matters: views are bound after loading because bindViews also sets titles, and
		// the adapter needs the loaded list and counts.
		loadResults();
		bindViews();
		setupAdapter();
		// Read here so refreshUi, which first runs from onResume, can size the list margins.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Lets the adapter release whatever it holds once the screen is gone.
			adapter.release();
		}
		LogUtil.logWithContext(context, "扫描结果", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The security report source always passes the key on with RESULT_OK set. Other
			// sources finish themselves unless backPressBlocked is set, in which case the key is
			// consumed.
			if (from == 2) {
				setResult(Activity.RESULT_OK);
			} else {
			if (backPressBlocked) {
				return true;
			}

			finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-checks the threats against the current state of the device.
		onSessionReset();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
