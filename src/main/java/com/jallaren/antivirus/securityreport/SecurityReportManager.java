/*
 * Process-wide singleton holding the report list, the check/solve status and the per-level
 * counters shared by the activity and the report threads. startCheck resets this state and runs
 * ManagerInitTask after 800 ms; reports join through addItem only while the status is CHECKING.
 * solve links the items into a chain in list order and starts the first, and OptimizationItem then
 * forwards to its nextReport. The public lock guards the item list across adds, clones, scoring,
 * progress updates and list layout.
 */
package com.jallaren.antivirus.securityreport;

import android.os.Handler;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;

import java.util.ArrayList;
import java.util.Collections;

public class SecurityReportManager {
    private static SecurityReportManager instance;

    /**
     * Created lazily on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized SecurityReportManager getInstance() {
        if (instance == null) {
            instance = new SecurityReportManager();
        }
        return instance;
    }

    private Security_report_status status = Security_report_status.CHECKING;
    public final Object lock = new Object();
    public ArrayList items = new ArrayList();
    BaseReport currentItem;
    /**
     * Filled by countLevels through getSortedItems. getRiskCount may set dangerCount back to 0.
     */
    public int dangerCount = 0, optimizationCount = 0, optimizedCount = 0, securityCount = 0;
	/**
	 * Static counter, zeroed by buildScanChain and by reset.
	 */
	public static int scanCount = 0;
    public ScanController scanController;
    private ReportUiListener uiListener;

    /**
     * Only adds to the counters. Callers must run resetCounts first, as getSortedItems does, or
     * the counts build up across calls.
     */
    private void countLevels(ArrayList reportItems) {
        if (reportItems == null || reportItems.size() == 0)
            return;
        for (final BaseReport item : (ArrayList<BaseReport>) reportItems) {

            if (item.getCurrentLevel().equals(Report_result_level.DANGER)) {
                dangerCount++;
            } else if (item.getCurrentLevel().equals(Report_result_level.OPTIMIZATION)) {
                optimizationCount++;
            } else if (item.getCurrentLevel().equals(Report_result_level.OPTIMIZED)) {
                optimizedCount++;
            } else if (item.getCurrentLevel().equals(Report_result_level.SECURITY)) {
                securityCount++;
            }
        }
    }

    private int sumItemSizes() {
        int count = 0;
        // reports 7, 8 and 9 are left out of the progress total
        for (final BaseReport item : (ArrayList<BaseReport>) items) {
            if (!item.getCurrentLevel().equals(Report_result_level.SECURITY) && item.getReportId() != 8
                    && item.getReportId() != 9 && item.getReportId() != 7) {
                // Example: two reports not at SECURITY with loop counts 4 and 3, plus report 9,
                // give a progress max of 7.
                count += item.getLoopCount();
            }
        }
        return count;
    }

    private void resetCounts() {
        dangerCount = 0;
        optimizationCount = 0;
        optimizedCount = 0;
        securityCount = 0;
    }

    public BaseReport findItem(final int type) {
        BaseReport foundItem = null;
        if (items == null || items.size() == 0) {
            return null;
        }
        // There is no break, so if ids repeat, the last match is returned.
        for (final BaseReport item : (ArrayList<BaseReport>) items) {
            if (item.getReportId() == type) {
                foundItem = item;
            }
        }
        return foundItem;
    }

    public BaseReport buildScanChain(BaseActivity activity) {
        items.clear();
		scanCount = 0;
		
		// Built back to front: each constructor receives the report built before it as its parent
		// argument, starting from OptimizationItem with null. MonitorReportItem is built last and
		// returned.
		BaseReport first = new OptimizationItem(activity, null, uiListener);
		
		first = new VirusScanReport(activity, first, uiListener);
		
		first = new DangerReportItem(activity, first, uiListener);
				
		first = new GarbageCacheReport(activity, first, uiListener);
		
		first = new CleanupReportItem(activity, first, uiListener);
		
        return new MonitorReportItem(activity, first, uiListener);
    }

    public void startCheck(BaseActivity activity, ReportUiListener uiListener) {
        this.uiListener = uiListener;
        // solve calls uiListener without a null check, so a null listener is rejected here with
        // NullPointerException.
        if (uiListener == null) {
            throw new NullPointerException("BaseSecurityReport.UpdateUIInterface param is NULL");
        }
        reset();
        // new Handler() binds to the calling thread's Looper, so startCheck must run on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new ManagerInitTask(this, activity, uiListener), 800L);
    }

    /**
     * Set new status; null is ignored.
     *
     * @param status
     */
    public void setStatus(Security_report_status status) {
        if (status != null) {
            SecurityReportManager.this.status = status;
        }
    }

    public void addItem(BaseReport item) {
        if (items.contains(item)) {
            return;
        }

        // Reports arriving after the check has left CHECKING are dropped.
        if (isFinished()) {
            return;
        }
        if (getStatus().equals(Security_report_status.CHECKING)) {
            synchronized (lock) {
                items.add(item);
            }
        }
    }

    /**
     * Replaces the full item list.
     *
     * @param itemList
     */
    public void setItems(ArrayList itemList) {
        items = itemList;
    }

    public ArrayList getSortedItems() {
        resetCounts();
        // During CHECKING, background threads may still add items, so a snapshot is cloned under
        // the lock and sorted. Otherwise the live list is returned in its current order.
        if (getStatus().equals(Security_report_status.CHECKING)) {
            ArrayList temp;
            synchronized (lock) {
                temp = (ArrayList) items.clone();
            }
            Collections.sort(temp, new ReportItemComparator(this));
            countLevels(temp);
            return temp;
        } else {
            countLevels(items);
            return items;
        }
    }

    public void solve(BaseActivity activity) {

        // The UI is refreshed even when there is nothing to solve.
        uiListener.onReportUpdated(null);
        if (items == null || items.size() == 0) {
            return;
        }

        uiListener.setProgressMax(sumItemSizes()); // total num
        setStatus(Security_report_status.SOLVING);
        // linkItems has to run before performAction because it is what sets currentItem.
        linkItems();

        currentItem.performAction();
    }

    public void linkItems() {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int index = 0; index < items.size(); ++index) {
            BaseReport item = (BaseReport) items.get(index);
            if (index == 0) {
                currentItem = item;
            }
            // Example: for [A, B, C], A.next is B, B.next is C, C.next is null, and currentItem is
            // A.
            item.nextReport = ((index + 1 == items.size()) ? null : (BaseReport) items.get(index + 1));
        }
    }

    public void reset() {
    	scanCount = 0;
        if (currentItem != null) {
            // currentItem is set only by linkItems, so before any solve there is nothing to
            // release.
            currentItem.release();
        }
        items.clear();
        scanController = null;
    }

    public boolean isFinished() {
        // Every status other than CHECKING counts as finished, including SOLVING.
        return !getStatus().equals(Security_report_status.CHECKING);
    }

    public int computeScore() {
        int score = 100;
        if (items.size() == 0) {
            return score;
        }
        synchronized (lock) {
            for (final BaseReport item : (ArrayList<BaseReport>) items) {
                if (!item.getCurrentLevel().equals(Report_result_level.SECURITY)
                        && !item.getCurrentLevel().equals(Report_result_level.OPTIMIZED)) {
                    score -= item.getPenalty();
                }
            }
        }
        // Example: three unresolved reports with penalty 30 give 100 - 90 = 10; a fourth would
        // give -20, which is clamped to 5.
        return score < 5 ? 5 : score;
    }

    public int getRiskCount() {
        // Side effect: when nothing needs attention, dangerCount is zeroed, which also changes
        // what the activity's updateScore reads.
        if (!needsAttention()) {
            dangerCount = 0;
        }
        return dangerCount + optimizationCount;
    }

    public Security_report_status getStatus() {
        return status;
    }

    public boolean hasDanger() {
        BaseReport uninstallItem = findItem(8);

        boolean dangerUninstaller = (uninstallItem != null && uninstallItem.getCurrentLevel().equals(
                Report_result_level.DANGER));

        
        BaseReport smsItem = findItem(6);

        boolean smsMonitorReport = (smsItem != null && smsItem.getCurrentLevel().equals(
                Report_result_level.DANGER));
        
        BaseReport scanItem = findItem(0);

        boolean scanReport = (scanItem != null && scanItem.getCurrentLevel().equals(
                Report_result_level.DANGER));

        // True if report 8, 6 or 0 is at DANGER. Unlike needsAttention, this ignores report 9's
        // OPTIMIZATION level.
        return dangerUninstaller || smsMonitorReport || scanReport;
    }

    public boolean needsAttention() {
        BaseReport uninstallItem = findItem(8);

        boolean shouldAttention = (uninstallItem != null && uninstallItem.getCurrentLevel().equals(
                Report_result_level.DANGER));


        BaseReport scanItem = findItem(0);
        shouldAttention = shouldAttention || (scanItem != null && scanItem.getCurrentLevel().equals(Report_result_level.DANGER));

        BaseReport clearItem = findItem(9);
        // Report 9 is OptimizationItem. Pending optimizations alone are enough to give the header
        // the danger color.
        shouldAttention = shouldAttention || (clearItem != null && clearItem.getCurrentLevel().equals(Report_result_level.OPTIMIZATION));

        BaseReport smsMonitorReport = findItem(6);
        shouldAttention = shouldAttention || (smsMonitorReport != null && smsMonitorReport.getCurrentLevel().equals(Report_result_level.DANGER));

        return shouldAttention;
    }

    public enum Security_report_status {
        CHECKING, SOLVING, SOLVEFINISH, CHECKFINISH
    }

}
