/*
 * Shows the scan outcome when no threats were found: virus, pirate and leak counts are all shown
 * as 0 on a safe-coloured header. onCreate reads the launch extras and binds the views; when a
 * scanType 1 scan has fully finished, it also clears the stored virus results. Each onResume or
 * locale change rewrites the texts, showing either a cleaned message or a still-scanning message
 * with the percentage passed in scanPercent. The back action and the back key both finish the
 * screen through onExit.
 */
package com.jallaren.antivirus.scan.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.util.LogUtil;

public class ScanResultEmptyActivity extends ScanBaseActivity {

    private View headerView;
    private Button retryButton;
    private TextView messageText;
    private TextView titleText;

    private int scanType;
    private long cloudScanSecond;
    private long localScanSecond;
    private boolean isScanAllDone = false; // 标记扫描是否结束
    private TextView virusCountText;
    private TextView pirateCountText;
    private TextView leakCountText;
    private ImageView iconView;
    private int scanPercent;
    /**
     * Read from the type extra; onExit checks for 1, but that branch does nothing.
     */
    private int type = 0; // 进入该Activity的类型

    /**
     * The three counts are fixed at 0 because this screen is shown only for a result with nothing
     * found.
     */
    private void bindViews() {
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(R.string.text_main_dection);
        titleText = (TextView) findViewById(R.id.text_title_description);
        headerView = (View) findViewById(R.id.activity_title);
        virusCountText = (TextView) findViewById(R.id.value_display_virus);
        pirateCountText = (TextView) findViewById(R.id.value_display_pirate);
        leakCountText = (TextView) findViewById(R.id.value_display_leak);
        iconView = (ImageView) findViewById(R.id.value_icon);
        retryButton = (Button) findViewById(R.id.button_rescan_right);
        headerView.setBackgroundResource(R.color.nq_nqms_safe);
        virusCountText.setText(getResources()
        .getString(R.string.virus_result, 0));
        pirateCountText.setText(getResources().getString(R.string.pirate_result,0));
        leakCountText.setText(getResources().getString(R.string.leak_result, 0));
        iconView.setBackgroundColor(getResources().getColor(
                R.color.valueresult_background));
        messageText = (TextView) findViewById(R.id.text_result_message);

        retryButton.setOnClickListener(new EmptyRetryListener(this));
    }

    final void onExit() {
        if(type == 1) {
        }
        finish();
    }

    /**
     * Re-applies the button and message strings, used after a locale change.
     */
    private void refreshButtonTexts() {
        retryButton.setText(R.string.rescan);
        messageText.setText(R.string.value_is_cleaned);
    }

    /**
     * When the scan is still running, the percent tip is filled with scanPercent as a string. For
     * example, 40 is passed as "40" to scan_percent_tip and the description line is made visible.
     * The retry button reads "rescan" in both branches.
     */
    private void updateStatusText() {
        if (isScanAllDone ) {
            // 扫描全部结束
            retryButton.setText(R.string.rescan);
            titleText.setVisibility(View.GONE);
            messageText.setText(R.string.value_is_cleaned);
        } else {
            messageText.setText(R.string.value_is_scanning_ex);
            retryButton.setText(R.string.rescan);
            titleText.setVisibility(View.VISIBLE);
            String format = getResources().getString(
                    R.string.scan_percent_tip, Integer.toString(scanPercent));

            titleText.setText(format);

        }
    }

    @Override
    protected void onBack() {
        onExit();

        finish();
    }

    @Override
    public void onLocaleChanged() {
        super.onLocaleChanged();
        refreshButtonTexts();
        updateStatusText();
    }

    @Override
    public void onSessionReset() {
        updateStatusText();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();

        type = intent.getIntExtra("type", 0);
        setContentView(R.layout.scan_result_all_empty);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Defaults to 2 when the extra is missing, which prevents the store clearing below.
        scanType = intent.getIntExtra("scanType", 2);

        scanPercent = intent.getIntExtra("scanPercent", 0);

        cloudScanSecond = intent.getLongExtra("cloudScanSecond", 0);
        localScanSecond = intent.getLongExtra("localScanSecond", 0);
        // Negative durations are clamped to zero.
        if (localScanSecond < 0) {
            localScanSecond = 0;
        }
        if (cloudScanSecond < 0) {
            cloudScanSecond = 0;
        }
        isScanAllDone = intent.getBooleanExtra("isScanAllDone", false);
        LogUtil.logDebug("ScanResultEmptyActivity", "mIsScanAllDone =" + isScanAllDone);
        bindViews();
        // Stored results are wiped only when a scanType 1 scan reports it is fully done, so a
        // partial scan keeps the earlier records.
        if (scanType == 1 && isScanAllDone) {
            VirusResultStore.clearAll(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onExit finishes the activity before the key is passed to the superclass.
            onExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status text each time the screen comes back to the front.
        onSessionReset();
    }
}
