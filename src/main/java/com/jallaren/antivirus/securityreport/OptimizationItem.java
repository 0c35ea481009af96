/*
 * Report that gathers scan results whose resultType is 1 into a list of optimizable packages and
 * lets the user uninstall them. beginScan points scanItems at the controller's result list and
 * starts a ReportCheckThread. collectItems filters that list, and showResult registers the report
 * and then passes the check to the next report, or signals onFinished when it is the last one.
 * While solving, performAction either starts a ReportLoadThread or hands control down the chain.
 * refreshItems drops packages that are no longer installed and moves the level from OPTIMIZATION
 * to OPTIMIZED once none remain.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.jallaren.android.PackageList;
import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.scan.ui.ScanResultActivity;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;

import java.util.ArrayList;

public class OptimizationItem extends BaseReport {
    private ArrayList scanItems; // all items returned after a scan
    /**
     * Deduplicated subset of scanItems with resultType 1. Its size decides getLevel and the count
     * shown in the titles.
     */
    private ArrayList optimizableItems = new ArrayList();
    /**
     * Packages found uninstalled by refreshItems since the last beginScan or release. A nonzero
     * value switches the status title to the remove string.
     */
    private int removedCount = 0;
    private ScanController scanController;

    public OptimizationItem(BaseActivity activity, BaseReport parent, ReportUiListener uiListener) {
        super(activity, parent, uiListener);
    }

    @Override
    public View getStatusView(View convertView) {
        final View superView = super.getStatusView(convertView);
        final ReportViewHolder holder = (ReportViewHolder) superView.getTag();
        // Only the OPTIMIZATION level gets a custom title and the danger icon. At other levels the
        // view comes back from the base class untouched.
        if (getCurrentLevel().equals(Report_result_level.OPTIMIZATION)) {
            String str = "";
            if (removedCount == 0) {
                str = context.getResources().getString(R.string.report_service_optimize,
                        optimizableItems.size());
            } else {
                str = context.getResources().getString(R.string.report_service_optimize_remove,
                        optimizableItems.size());
            }
            holder.titleView.setText(Html.fromHtml(str));
            holder.dangerIcon.setVisibility(View.VISIBLE);
        }
        return superView;
    }

    @Override
    public void performAction() {
        // Any level other than SECURITY has findings to act on, so the work goes to a background
        // ReportLoadThread. A SECURITY item skips straight to the next report, or ends the chain
        // through onAllDone when it is the last one.
        if (!getCurrentLevel().equals(Report_result_level.SECURITY)) {
            setRunning(true);
            worker = new ReportLoadThread(this);
            worker.start();
        } else {
            if (nextReport != null) {
                nextReport.performAction();
            } else {
                listener.onAllDone();
            }
        }
    }

    /**
     * removedCount restarts for each scan. scanItems is the controller's scanResults list itself.
     */
    public void beginScan(ScanController scanCtrl) {
        removedCount = 0; // reset
        this.scanController = scanCtrl;
        this.scanItems = scanController.scanResults;
        listener.showMessage(getLabel());
        worker = new ReportCheckThread(this);
        worker.start();
    }

    @Override
    public View getFinishedView(View convertView) {
        View retView = super.getFinishedView(convertView);
        ReportViewHolder holder = (ReportViewHolder) retView.getTag();
        if (getCurrentLevel().equals(Report_result_level.OPTIMIZED) || (getCurrentLevel().equals(Report_result_level.SECURITY))) {
            holder.dangerIcon.setVisibility(View.GONE);
        } else {
            holder.dangerIcon.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(context.getString(R.string.report_service_optimize_finish));

        return retView;
    }

    @Override
    public int getReportId() {
        // SecurityReportManager looks this report up by id 9 in needsAttention and leaves it out
        // of the progress total; onResume also finds it this way.
        return 9;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public View getScanningView(View convertView) {
        View retView = super.getFinishedView(convertView);
        ReportViewHolder holder = (ReportViewHolder) retView.getTag();
        holder.titleView.setText(Html.fromHtml(context.getResources()
                .getString(R.string.report_service_optimize, optimizableItems.size())));
        return retView;
    }

    @Override
    public void showResult() {
        // Only a non-empty result is registered and shown, and getLevel then gives OPTIMIZATION.
        // In every case the check moves on to the next report, or onFinished fires when no next
        // report exists.
        if (optimizableItems.size() != 0) {
            setLevel(getLevel());
            activity.runOnUiThread(new ManagerRegisterTask(this));
            listener.onReportUpdated(this);
        }
        if (nextReport != null) {
            nextReport.startCheck();
        } else {
            listener.onFinished();
        }
    }

    @Override
    public int getPenalty() {
        // Example: if this is the only report that is not at SECURITY or OPTIMIZED, computeScore
        // gives 100 - 30 = 70.
        return 30;
    }

    @Override
    public int getLoopCount() {
        return 0;
    }

    @Override
    public void execute() {
        if (optimizableItems.size() != 0) {
            // One ACTION_DELETE intent is started per package, each with FLAG_ACTIVITY_NEW_TASK.
            // With three items, three uninstall prompts are launched one after another.
            for (final ResultItem item : (ArrayList<ResultItem>) optimizableItems) {
                Uri packageURI = Uri.parse("package:" + item.packageName);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(uninstallIntent);

            }
        }
    }

    @Override
    public void collectItems() {
        if (scanItems == null || scanItems.size() == 0) {
            return;
        }
        for (final ResultItem item : (ArrayList<ResultItem>) scanItems) {
            if (item.resultType == 1) {
                // contains relies on ResultItem equality, so calling collectItems again over the
                // same results adds no duplicates.
                if (!optimizableItems.contains(item)) {
                    optimizableItems.add(item);
                }
            }
        }
    }

    @Override
    public Report_result_level getLevel() {
        if (optimizableItems.size() == 0) {
            return Report_result_level.SECURITY;
        } else {
            return Report_result_level.OPTIMIZATION;
        }
    }

    @Override
    public void release() {
        optimizableItems.clear();
        removedCount = 0;
        super.release();
    }

    @Override
    public void openDetail() {
        if ((!getCurrentLevel().equals(Report_result_level.OPTIMIZED)) && (!getCurrentLevel().equals(Report_result_level.SECURITY))) {
            SecurityReportManager manager = SecurityReportManager.getInstance();
            // The controller is stored on the shared manager before ScanResultActivity starts. The
            // extras mark the origin as 2 and carry report id 9.
            manager.scanController = scanController;
            Intent intent = new Intent(activity, ScanResultActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("report_item_id", getReportId());
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void refreshItems() {
        if ((!getCurrentLevel().equals(Report_result_level.SECURITY) && (!getCurrentLevel().equals(Report_result_level.OPTIMIZED)))) {
            // Uninstalled items go into a separate list and are removed after the loop, because
            // removing from optimizableItems while iterating over it would throw
            // ConcurrentModificationException.
            ArrayList removeItems = new ArrayList();
            if (optimizableItems != null && optimizableItems.size() != 0) {
                for (ResultItem item : (ArrayList<ResultItem>) optimizableItems) {
                    if (!PackageList.isInstalled(context, item.packageName)) {
                        item.isDeleted = true;
                        removeItems.add(item);
                    }
                }
            }
            // Example: with 3 items and 1 uninstalled, removedCount becomes 1, two items remain
            // and the level stays OPTIMIZATION, so getStatusView now uses the remove string.
            removedCount += removeItems.size();
            optimizableItems.removeAll(removeItems);
            if (optimizableItems != null && optimizableItems.size() == 0) {
                setLevel(Report_result_level.OPTIMIZED);
            } else {
                setLevel(Report_result_level.OPTIMIZATION);
            }
        }
    }

}
