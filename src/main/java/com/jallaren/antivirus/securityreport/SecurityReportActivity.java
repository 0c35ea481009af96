/*
 * Screen that runs the security report, with a list of reports, a progress bar and one action
 * button whose handler and look change with the manager's status. onCreate binds the views, marks
 * the shared manager CHECKING, colors the header from the has_virus extra, and calls resetUi to
 * start the animations. Report threads call the ReportUiListener methods, and these post small
 * Runnable tasks through runOnUiThread so their view changes run on the UI thread. The back key
 * and onResume read the manager's status and reports to decide whether to stop, ask the user, or
 * refresh.
 */
package com.jallaren.antivirus.securityreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ViewAnimatorListener;
import com.jallaren.antivirus.securityreport.SecurityReportIntface.Report_result_level;
import com.jallaren.antivirus.securityreport.SecurityReportManager.Security_report_status;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.ProductUtil;

import java.util.ArrayList;
import java.util.Timer;

public class SecurityReportActivity extends BaseActivity implements AdapterView.OnItemClickListener, ReportUiListener {
    /**
     * Extra key that createIntent writes and onCreate reads.
     */
    public static String hasVirusExtra = "has_virus";
    private View footerView;
    private TextView emptyText;
    private ReportAnimator animator;
    ReportListener callback;
    private ViewGroup summaryPanel;
    /**
     * Displayed score. resetUi sets it to 100, updateScore recomputes it and finishWithResult
     * stores it; refreshViews treats exactly 100 as the safe case.
     */
    int score = 0;
    private TextView headerText, titleText;
    TextView actionText;
    TextView summaryText;
    /* package */ ViewGroup actionButton;
    private ViewGroup headerPanel;
    SecurityReportManager reportManager;
    private boolean hasVirus = false;
    SynchronousListView resultList;
    ReportItemAdapter resultAdapter;
    ProgressBar progressBar;
    private View statusBar;

    public static Intent createIntent(boolean hasVirus, Context context) {
        Intent intent = new Intent(context, SecurityReportActivity.class);
        intent.putExtra(hasVirusExtra, hasVirus);
        return intent;
    }

    static final int FADE_ANIMATION_DURATION = 350, SLIDE_ANIMATION_DURATION = 350;

    /**
     * The span begins at an offset equal to the number of digits in count. Example: count 12 gives
     * offset 2, so every character from index 2 onward is drawn at 14 dip and the first two keep
     * the TextView's own size.
     */
    private SpannableString buildSummaryText(int count) {
        String s = getString(R.string.report_summary, count);
        SpannableString textSpan = new SpannableString(s);
        String c = String.valueOf(count);
        textSpan.setSpan(new AbsoluteSizeSpan(14, true), c.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    private void startSolving() {
        reportManager.solve(this);
    }

    /**
     * Maps the button's Integer tag to a drawable: -256 picks the red one, -1 the green one, and
     * any other tag leaves the background as is. onCreate sets the tag to -1 first, because a null
     * tag would fail to unbox here.
     */
    final void updateActionBackground() {

        // the button's tag holds its current state
        switch ((Integer) actionButton.getTag()) {
        case -256: {
            actionButton.setBackgroundResource(R.drawable.repair_btn_red_s);
            break;
        }
        case -1: {
            actionButton.setBackgroundResource(R.drawable.repair_btn_green);
            break;
        }
        }

    }

    /**
     * The danger color applies whenever needsAttention holds. Otherwise the fine or safe color
     * applies only if the screen opened without has_virus or the status qualifies; if neither
     * holds, the colors set in onCreate stay.
     */
    private void updateBackground() {
        if (reportManager.needsAttention()) {
            headerPanel.setBackgroundResource(R.color.alert_action_banner_danger_end_bk);
            statusBar.setBackgroundResource(R.color.alert_action_banner_danger_end_bk);
        } else {
            if (reportManager.getRiskCount() > 0) {
                // While risks remain, SOLVING also qualifies for the fine color. With no risks
                // left, only the two finished states qualify.
                if (  !hasVirus || reportManager.getStatus() == Security_report_status.CHECKFINISH || reportManager.getStatus() == Security_report_status.SOLVEFINISH  || reportManager.getStatus() == Security_report_status.SOLVING ) {
                headerPanel.setBackgroundResource(R.color.alert_action_banner_fine_end_bk);
                statusBar.setBackgroundResource(R.color.alert_action_banner_fine_end_bk);
                 }
            } else {
                if ( !hasVirus || reportManager.getStatus() == Security_report_status.CHECKFINISH || reportManager.getStatus() == Security_report_status.SOLVEFINISH) {
                headerPanel.setBackgroundResource(R.color.new_alert_action_banner_safe_end_bk);
                statusBar.setBackgroundResource(R.color.new_alert_action_banner_safe_end_bk);
                }
            }
        }
    }

    final void stopAndFinish() {
        // Unlike finishWithResult, this path does not store the score through ProductUtil. It only
        // recomputes the score and notifies the callback.
        reportManager.setStatus(Security_report_status.CHECKFINISH);
        updateScore();
        if (callback != null) {
            callback.onFinish();
        }
        SecurityReportActivity.this.finish();

    }

    final void prepareSolving() {
        // Button and list clicks are disabled first, so no other action or detail screen can be
        // started while solving runs.
        actionButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        resultList.setOnItemClickListener(null);
        startSolving();
    }

    /**
     * If there are danger reports, the score starts at 50, each DANGER report's penalty is
     * subtracted, and the result is floored at 5. Example: one DANGER report with penalty 30 gives
     * 20; two give -10, which is clamped to 5. With no danger reports or no items, the stored
     * score from ProductUtil is used.
     */
    private void updateScore() {
        if (reportManager.items.size() != 0) {
            if (reportManager.dangerCount > 0) {
                score = 50;
                for (final BaseReport item : (ArrayList<BaseReport>) reportManager.getSortedItems()) {
                    if (item.getCurrentLevel().equals(Report_result_level.DANGER)) {
                        score -= item.getPenalty();
                    }
                }
                if (score < 5) {
                    score = 5;
                }
            } else {
                score = ProductUtil.getSecurityScore(SecurityReportActivity.this);
            }
        } else {
            score = ProductUtil.getSecurityScore(SecurityReportActivity.this);
        }
    }

    /**
     * If the bar has not reached its max, a Timer runs ProgressTimerTask every 100 ms after a 1 ms
     * delay, and the task receives the timer. Once the bar is full, the check is marked finished,
     * the screen is refreshed, the callback is told, and the bar is reset to 0 and hidden.
     */
    final void waitForProgress() {
        if (progressBar.getProgress() != progressBar.getMax()) {
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new ProgressTimerTask(SecurityReportActivity.this, timer), 1, 100);
        } else {
            reportManager.setStatus(Security_report_status.CHECKFINISH);

            onReportUpdated(null);
            refreshViews();
            if (callback != null) {
                callback.onStatusChange(null);
            }
            // A value of 0 resets the bar instead of incrementing it.
            advanceProgress(0);
            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Turns the action button into a green one with tag -1 that starts a new scan through
     * ScanButtonClickListener.
     */
    private void setupReadyButton() {
        actionText.requestFocus();
        actionButton.setBackgroundResource(R.drawable.repair_btn_green);
        actionButton.setTag(-1);
        titleText.setText(R.string.report_tip3);
        actionButton.setOnClickListener(new ScanButtonClickListener(this));

    }

    final void refreshViews() {
        // The background is set before the count is taken. Both paths call getRiskCount, which
        // zeroes dangerCount when nothing needs attention.
        updateBackground();
        int count = reportManager.getRiskCount();

        // update the status text
        if (reportManager.getStatus().equals(Security_report_status.SOLVEFINISH)) {
            progressBar.setVisibility(View.INVISIBLE);
            // In SOLVEFINISH with nothing left, the screen shows the empty text and the ready
            // button. Otherwise the button offers a rescan.
            if (count == 0) {
                setupReadyButton();

                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.report_empty_text);
                actionText.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
            } else {
                actionText.setText(getString(R.string.report_button_rescan));
            }
        } else if (reportManager.getStatus().equals(Security_report_status.CHECKFINISH)) {
            // A score of exactly 100 shows the safe layout with the scan button. Any other score
            // offers a rescan wired to StartClickListener.
            if (score == 100) {

                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.report_empty_text);
                titleText.setText(R.string.report_tip_safe);
                actionText.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
                actionText.requestFocus();
                actionButton.setBackgroundResource(R.drawable.repair_btn_green);
                actionButton.setTag(-1);
                actionButton.setOnClickListener(new ScanButtonClickListener(this));
            } else {
                actionText.setText(getString(R.string.report_button_rescan));
                titleText.setText(R.string.report_tip1);
                actionButton.setOnClickListener(new StartClickListener(this));
            }
        }

        // Update the summary
        if (reportManager.getStatus().equals(Security_report_status.CHECKFINISH) ||
                reportManager.getStatus().equals(Security_report_status.CHECKING)) {
            summaryText.setText(buildSummaryText(count));
        } else {
            // In the solve states a count of 0 hides the summary. During CHECKING and CHECKFINISH
            // the summary is always set, even for 0.
            if (count == 0) {
                summaryText.setVisibility(View.GONE);
            } else {
                summaryText.setText(buildSummaryText(count));
            }
        }

    }

    @Override
    public void onFinished() {
        // The adapter is reloaded only while the manager is still CHECKING. A solving or finished
        // manager skips the reload.
        if (reportManager == null) {
            return;
        }
        if (!reportManager.isFinished()) {
            AdapterLoadTask runnable = new AdapterLoadTask(SecurityReportActivity.this);
            runOnUiThread(runnable);
        }
    }

    public void onProgressChanged(int progress) {
    }

    @Override
    public void onReportUpdated(final BaseReport item) {
            // item may be null, because solve and waitForProgress both pass null.
            runOnUiThread(new ScreenRefreshRunnable(SecurityReportActivity.this, item));
    }

    @Override
    public void showMessage(String message) {
        // Null or empty messages are ignored and nothing is posted.
        if (!TextUtils.isEmpty(message)) {
            runOnUiThread(new StatusTextUpdater(SecurityReportActivity.this, message));
        }
    }

    @Override
    public void advanceProgress(int progress) {
        // A value of 0 resets the bar to zero through ProgressRunnable. Any other value is added
        // through IncrementRunnable, so an increment of 0 cannot be requested.
        if (progress == 0) {
            runOnUiThread(new ProgressRunnable(SecurityReportActivity.this, progress));
        } else {
            runOnUiThread(new IncrementRunnable(SecurityReportActivity.this, progress));
        }
    }

    @Override
    public void onAllDone() {
        runOnUiThread(new SolveFinishTask(SecurityReportActivity.this));
    }

    @Override
    public void setProgressMax(final int max) {
        runOnUiThread(new ProgressVisibilityTask(SecurityReportActivity.this, max));
    }

    /**
     * Binds statusBar, which onCreate colors right after this according to has_virus.
     */
    protected void initViews() {
        headerText = (TextView) findViewById(R.id.title_text);
        statusBar = findViewById(R.id.status_bar);
        headerText.setText(R.string.AppFunc);
    }

    public void startAnimations() {
        animator.playAnimators(
                animator.createSlideAnimator(resultList, SLIDE_ANIMATION_DURATION, 600,
                        new ViewAnimatorListener(SecurityReportActivity.this, resultList)),
                animator.createFadeAnimator(summaryPanel, FADE_ANIMATION_DURATION, 650,
                        new ViewAnimatorListener(SecurityReportActivity.this, summaryPanel)),
                animator.createFadeAnimator(actionText, FADE_ANIMATION_DURATION, 750,
                        new FadeAnimatorListener(SecurityReportActivity.this, actionText)));
    }

    public void startCheck() {
        // This activity serves as both the activity and the UI listener for the check.
        reportManager.startCheck(SecurityReportActivity.this, SecurityReportActivity.this);
    }

    /**
     * Puts the screen into checking mode: the score goes back to 100, the summary shows 0 and list
     * clicks are off. The button is wired to VisibleClickListener, the progress bar is shown with
     * max 0 until setProgressMax arrives, and the leak-check flag is stored as done.
     */
    public void resetUi() {
        titleText.setText(R.string.report_tip2);
        actionText.setText(R.string.report_button_stop);
        score = 100;
        summaryText.setText(buildSummaryText(0));
        resultList.setOnItemClickListener(null);
        actionButton.setOnClickListener(new VisibleClickListener(this));
        actionButton.setBackgroundResource(R.drawable.repair_btn_green);
        actionButton.setTag(-1);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(0);
        IMConfigStore.setLeakCheckDone(this, true);

        startAnimations();
    }

    public void finishWithResult() {
        // Only this path stores the score, before the callback and finish.
        ProductUtil.setSecurityScore(context, score);
        if (callback != null) {
            callback.onFinish();
        }
        SecurityReportActivity.this.finish();
    }

    public void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.scan_exit_dialog_title),
                getString(R.string.scan_exit_dialog_text),
                getString(R.string.str_ok), getString(R.string.str_cancel), false, true);
        dialog.setButtonListener(new ReportDialogClickListener(this, dialog));
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_report_activity);

        // initViews has to run before the has_virus coloring below, since that coloring uses
        // statusBar.
        initViews();

        reportManager = SecurityReportManager.getInstance();
        animator = new ReportAnimator(this);
        headerPanel = (ViewGroup) findViewById(R.id.header_panel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        actionText = (TextView) findViewById(R.id.report_action);

        summaryPanel = (ViewGroup) findViewById(R.id.summary_panel);
        titleText = (TextView) findViewById(R.id.status_title);
        actionButton = (ViewGroup) findViewById(R.id.report_action_view);
        // The tag starts at -1 so updateActionBackground can unbox it.
        actionButton.setTag(-1);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        footerView = findViewById(R.id.footer);

        summaryText = (TextView) findViewById(R.id.report_result_summary);
        resultList = (SynchronousListView) findViewById(R.id.result_list);
        resultList.setOnItemClickListener(this);
        resultAdapter = new ReportItemAdapter();
        resultList.setAdapter(resultAdapter);

        // addItem only accepts reports in CHECKING, and this status also selects the stop path in
        // onKeyUp.
        reportManager.setStatus(Security_report_status.CHECKING);

        ProductUtil.setReportTime(this, System.currentTimeMillis());

        hasVirus = getIntent().getBooleanExtra(hasVirusExtra, false);

        if (hasVirus) {
            headerPanel.setBackgroundResource(R.color.alert_action_banner_danger_end_bk);
            footerView.setBackgroundResource(R.color.alert_action_banner_danger_end_bk);
            statusBar.setBackgroundColor(getResources().getColor(R.color.alert_action_banner_danger_end_bk));
        } else {
            statusBar.setBackgroundResource(R.color.new_alert_action_banner_safe_end_bk);
            headerPanel.setBackgroundResource(R.color.new_alert_action_banner_safe_end_bk);
            footerView.setBackgroundResource(R.color.new_alert_action_banner_safe_end_bk);
        }

            // Runs last because it uses views bound above.
            resetUi();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is a static singleton that outlives this activity, so it is reset here to
        // keep this run's reports out of the next launch.
        reportManager.reset();
        resultAdapter.clearItems();
        resultAdapter = null;
        animator = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseReport) parent.getAdapter().getItem(position)).openDetail();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back during CHECKING stops and finishes. During SOLVING it just finishes without storing
        // the score. After either phase it asks for confirmation if hasDanger holds, and otherwise
        // stores the score and leaves. Other keys and states return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (reportManager.getStatus().equals(Security_report_status.CHECKING)) {
                stopAndFinish();
                finish();
                return true;
            }
            if (reportManager.getStatus().equals(Security_report_status.SOLVING)) {
                finish();
                return true;
            }

            if (reportManager.getStatus().equals(Security_report_status.CHECKFINISH) || reportManager.getStatus().equals(Security_report_status.SOLVEFINISH)) {
                if (reportManager.hasDanger()) {
                    showExitDialog();
                } else {
                    finishWithResult();
                }
                return true;
            }

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug("SecurityReportActivity", "onResume");

        // Reports 8, 9 and 6 re-read their state on every resume; for report 9 this drops packages
        // uninstalled through its prompts. The refresh is then posted with the last looked-up
        // item, which may be null.
        BaseReport item = reportManager.findItem(8);
        if (item != null) {
            item.refreshItems();
        }

        item = reportManager.findItem(9);
        if (item != null)  {
            item.refreshItems();
        }

        item = reportManager.findItem(6);
        if (item != null) {
            item.refreshItems();
        }
        onReportUpdated(item);
        findViewById(R.id.back_bttn).setOnClickListener(new ReportButtonClickListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
