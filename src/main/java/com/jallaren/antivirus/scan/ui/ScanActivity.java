/*
 * Runs an antivirus scan screen. onCreate loads the layout and calls startScan, which starts a
 * file counter and schedules a RefreshTask every 250 ms. refreshUi redraws the progress, the
 * current path and the virus, privacy and anti-exploit counts from fields that this activity's
 * ScanListener callbacks (onScanItem, onScanCloud, onScanEnd and others) write. The static
 * startScanController replaces any running ScanController under controllerLock. The back key or
 * the stop button calls stopScan, which halts the timer and the controller and, unless scanAllDone
 * is set, calls finishScan to open a result screen chosen by whether threats were found.
 */
package com.jallaren.antivirus.scan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.ApnStore;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.scan.BackgroundScanHandler;
import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.scan.ScanListener;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.config.JallarenConfig;

import java.util.LinkedHashSet;
import java.util.Timer;

public class ScanActivity extends Activity implements ScanListener {

  /**
   * Static, so the lock and the controller it guards are shared by every ScanActivity instance and
   * by the static startScanController.
   */
  public static Object controllerLock = new Object();
  public static ScanController scanController;
  
  /**
   * Last percentage computed by finishScan and sent to the result screen as scanPercent.
   */
  private int percent;
  /**
   * Cycles through 0 to frameCount - 1 (0, 1, 2, 3), advancing once per refreshUi call.
   */
  private volatile int animFrame;
  /**
   * Used only after scanEnded: stepSize is a quarter of the remaining pending progress, added
   * stepCount (3) times before the rest is filled in with one jump.
   */
  private int stepCount = 3, stepIndex, stepSize;
  int lastPercent;
  /**
   * Extra progress credited toward pendingNum and added to scannedNum in every percentage formula;
   * refreshUi never lets it exceed pendingNum.
   */
  private int baseProgress;
  int scanType = 2;
  int pendingNum;
  /**
   * Set by onScanCloud and reset to 0 by finishScan; 0 means no cloud phase is being timed.
   */
  private volatile long cloudStartTime;
  /**
   * Volatile, like the other scan counters here, so values written by the scan callbacks are
   * visible to other threads that read them.
   */
  private volatile int scannedNum;
  private final int frameCount = 4;
  private volatile int fileScanCount;
  private final String fontPath = "fonts/Roboto-Thin.ttf";

  private volatile String mCurrent_Path;
  Context appContext;
  private Animation scanAnimation = null;

  Timer mTimer;
  boolean stopped;
  private boolean cloudSuccess;
  boolean cloudScanning;
  boolean showStartText;
  boolean pendingFlag;
  boolean animDone;
  boolean scanEnded;
  boolean scanAllDone;
  LinkedHashSet pendingItems;
  
  private boolean scanStarted;
  private boolean resultShown;

  private boolean scanResultStatus;

  final Handler handler = new Handler();
  Runnable progressTask = new ProgressTask(this);

  private ImageView scanIconView;
  TextView percentText;
  private TextView subtitleText;
  private TextView scanPathText;
  private TextView statusText;
  private TextView fileCountText;
  private TextView percentSymbolText;
  private TextView virusCountText;
  private TextView privacyCountText;
  private LinearLayout bottomLayout;
  private ImageView bgImageView;
  private View headerView;
  private View topBarView;  

  /**
   * Period in milliseconds of the RefreshTask schedule in startScan.
   */
  private final int refreshInterval = 250;

  /**
   * Both start at Integer.MAX_VALUE, so until they are replaced totalFiles + totalCloudFiles wraps
   * to -2. With pendingNum 0 the positive-total checks fail, and refreshUi passes 0 to
   * updatePercent.
   */
  int totalFiles = Integer.MAX_VALUE;
  int totalCloudFiles = Integer.MAX_VALUE;

  // Shows only increasing percentages; a zero value is handed to a delayed task instead.
  private void updatePercent(int newPercent) {
    // Each zero call posts its own DelayedPercentUpdate two seconds later, so refreshUi ticks that
    // keep passing 0 queue one task per tick.
    if (newPercent == 0) {
      Handler handler = new Handler();
      handler.postDelayed(new DelayedPercentUpdate(this, newPercent), 2000);
    } else if (lastPercent != newPercent && newPercent != 0
        && lastPercent != 0) {
      // While lastPercent is 0 the branch is skipped, so nonzero values have no effect here.
      // Example: with lastPercent 40, a newPercent of 38 is dropped, while 45 is shown and becomes
      // lastPercent.
      if (newPercent > lastPercent) {
        percentText.setText("" + newPercent);
        lastPercent = newPercent;
      }
    }
  }

  private void startScan() {
    statusText.setText(getString(R.string.status_scanning));
    scanAllDone = false;
    showStartText = true;
    cloudScanning = false;
    cloudSuccess = false;
    scannedNum = 0;
    fileScanCount = 0;

    ScanFileCounter scanFileCounter = new ScanFileCounter(this);
    scanFileCounter.start();

    scannedNum = 0;
    cloudSuccess = false;

    mCurrent_Path = null;

    // A java.util.Timer takes no new tasks once cancelled, so any old timer is cancelled and
    // replaced rather than reused; this also keeps a repeated call from running two refresh
    // schedules.
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }

    mTimer = new Timer();
    // The first run comes after 1 ms, then every refreshInterval (250 ms) at a fixed rate.
    mTimer.scheduleAtFixedRate(new RefreshTask(this), 1, refreshInterval);
  }

  /**
   * Stores scan type "1" and a fresh scan id in ApnStore and commits them before closing; it is
   * static synchronized, so it shares the class lock with startScanController.
   */
  static synchronized void initAntivirus(Context context) {
    ApnStore apnStore = new ApnStore(context);
    apnStore.setScanType("1");
    apnStore.setScanId(JallarenConfig.newScanId());
    apnStore.commit();
    apnStore.close();
  }

  static synchronized void startScanController(
      Context context, ScanListener callback, Handler handler, final int scanType, 
      LinkedHashSet preScanList) {
    synchronized (controllerLock) {
      // The background handler's controller is stopped and dropped, and any previous one
      // destroyed, before a new one is made. With the class lock and controllerLock, this means
      // only one controller is started from here at a time.
      if (BackgroundScanHandler.mScanController != null) {
        BackgroundScanHandler.mScanController.setScanning(false);
        BackgroundScanHandler.mScanController = null;
      }

      if (scanController != null) {
        scanController.destroy();
        scanController = null;
      }

      // The counters are zeroed before init and start, because refreshUi shows virusCount and
      // privacyCount directly.
      scanController = new ScanController(context);
      scanController.virusCount = 0;
      scanController.privacyCount = 0;
      scanController.init();

      // A failure while starting is only printed. controllerLock.notify() below still runs and wakes one
      // thread waiting on controllerLock.
      try {
        scanController.setScanning(true);
        scanController.setScanListener(callback, handler);
        scanController.setScanType(scanType);
        scanController.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
      controllerLock.notify();
    }
  }

  /**
   * Runs at most once per activity because stopped guards it; once stopped is set, refreshUi
   * returns at once and onScanBegin ignores late begins.
   */
  final void stopScan() {
    if (!stopped) {
      stopped = true;
      if (mTimer != null) {
            mTimer.cancel();
      }

      // Taken under controllerLock so it cannot interleave with startScanController swapping the controller.
      synchronized (controllerLock) {
        if (scanController != null)
            scanController.setScanning(false);
      }
      ScanFileStopper scanFileStopper = new ScanFileStopper(this);
      scanFileStopper.start();
      
      // If scanAllDone is not set, the result screen is opened immediately from here.
      if (scanAllDone == false) {
        finishScan();
      }
    }
  }

  final void finishScan() {

    // Cloud phase time runs from onScanCloud to now, clamped at 0; cloudStartTime is cleared, so a
    // repeated call reports 0.
    long localScanEndTime = 0;
    long localScanDuration = 0;

    if (cloudStartTime != 0) {
      localScanEndTime = System.currentTimeMillis();
      localScanDuration = localScanEndTime - cloudStartTime;
      if (localScanDuration < 0) {
        localScanDuration = 0;
      }
      cloudStartTime = 0;
    }

    // Uses the controller's recorded duration, or the time elapsed since its start when that is 0,
    // clamped at 0 and sent in whole seconds (2999 ms becomes 2).
    long totalScanDurationMs = 0;
    if (scanController != null) {
      totalScanDurationMs = scanController.getScanDuration();

      if (totalScanDurationMs == 0) {
        totalScanDurationMs = System.currentTimeMillis()
            - scanController.getStartTime();
      }

      if (totalScanDurationMs < 0) {
        totalScanDurationMs = 0;
      }

      scanController.stopTiming();
    }

    synchronized (controllerLock) {
      // Same formula as refreshUi. Example: scannedNum 50, baseProgress 10, totalFiles 100,
      // totalCloudFiles 0 and pendingNum 20 give 60 * 100 / 120 = 50.
      if (totalFiles + totalCloudFiles + pendingNum > 0) {
        percent = (scannedNum + baseProgress)
            * 100
            / (totalFiles + totalCloudFiles + pendingNum);
      } else {
        percent = 0;
      }

      // && binds tighter than ||, so this reads as "the controller has at least one result, or
      // AppHelper reports anti-exploit threats"; either opens ScanResultActivity, and otherwise
      // ScanResultEmptyActivity gets the same extras.
      if (scanController != null && scanController.scanResults != null
          && scanController.scanResults.size() > 0
          || AppHelper
              .hasAntiExploitThreats(appContext)) {
        Intent intent = new Intent(appContext,
            ScanResultActivity.class);
        intent.putExtra("scanType", scanType);
        intent.putExtra("scanedNum", scannedNum);
        intent.putExtra("scanPercent", percent);

        // cloudScanSecond carries the time since onScanCloud, while localScanSecond carries the
        // controller's duration.
        intent.putExtra("cloudScanSecond",
            localScanDuration / 1000);
        intent.putExtra("localScanSecond",
            totalScanDurationMs / 1000);
        intent.putExtra("isScanAllDone", scanAllDone);
        intent.putExtra("isCloudSuccess", cloudSuccess);

        startActivity(intent);

        overridePendingTransition(R.anim.zoom_enter,
            R.anim.zoom_exit);

        // finish after startActivity removes this scan screen, so back from the result does not
        // return to it.
        finish();
      } else {
        Intent intent = new Intent(appContext,
            ScanResultEmptyActivity.class);
        intent.putExtra("scanType", scanType);
        intent.putExtra("scanedNum", scannedNum);
        intent.putExtra("scanPercent", percent);

        intent.putExtra("cloudScanSecond",
            localScanDuration / 1000);
        intent.putExtra("localScanSecond",
            totalScanDurationMs / 1000);
        intent.putExtra("isScanAllDone", scanAllDone);
        intent.putExtra("isCloudSuccess", cloudSuccess);

        startActivity(intent);

        overridePendingTransition(R.anim.enter, R.anim.exit);

        finish();
      }
    }
  }
  
  /**
   * Precondition: scanController must be non-null, since it is dereferenced without a check, as
   * refreshUi ensures. The first call that finds threats or results turns the header and bottom
   * orange and posts AlarmAnimationStarter; resultShown stops that from repeating, and any other
   * call sets the normal top-bar color.
   */
  private void updateBackgroundColor() {
    LogUtil.logError("test", "---------------------");
    LogUtil.logError("test", "-" + !resultShown + "--" + AppHelper.hasAntiExploitThreats(appContext) + "==" 
        +(scanController.scanResults != null && scanController.scanResults.size() > 0));
    
    if (!resultShown && (AppHelper.hasAntiExploitThreats(appContext) 
        || (scanController.scanResults != null && scanController.scanResults.size() > 0))) {
      headerView.setBackgroundColor(getResources().getColor(R.color.jallaren_orange));
      // The loaded animation is kept in scanAnimation before the starter task is posted.
      scanAnimation = AnimationUtils.loadAnimation(appContext, R.anim.alarm_anim);
      bottomLayout.setBackgroundColor(getResources().getColor(R.color.jallaren_orange));
      resultShown = true;
      new Handler().post(new AlarmAnimationStarter(this));
    } else {
      headerView.setBackgroundColor(getResources().getColor(R.color.jallaren_topbar));
      bottomLayout.setBackgroundColor(getResources().getColor(R.color.jallaren_topbar));
    }
  }

  public void refreshUi() {
    if (stopped) {
      return;
    }

    animFrame++;
    if (animFrame == frameCount) {
      animFrame = 0;
    }

    if (!scanEnded) {
      if (totalFiles + totalCloudFiles + pendingNum > 0) {
        updatePercent((scannedNum + baseProgress) * 100
            / (totalFiles + totalCloudFiles + pendingNum));
      } else {
        updatePercent(0);
      }

      // Once all counted files are scanned, the pending progress creeps up by pendingNum / 120 per
      // tick, capped at pendingNum. Example: pendingNum 240 adds 2 per 250 ms tick and fills in
      // 120 ticks (30 s); below 120 the step is 0.
      if (scannedNum >= totalFiles + totalCloudFiles) {
        baseProgress += pendingNum / 120;
        if (baseProgress > pendingNum) {
          baseProgress = pendingNum;
        }
      }

    } else {
      // After the scan has ended, the remaining progress is filled in over a few steps.
      if (stepSize == 0) {
        // Example: pendingNum 100 and baseProgress 20 give a stepSize of 20, so three ticks reach
        // 40, 60 and 80, and the next sets 100 and animDone. A remainder under 4 gives 0, which is
        // recomputed each tick, so the steps add nothing until the final jump.
        stepSize = (pendingNum - baseProgress) / 4;
      }
      if (stepIndex < stepCount) {
        baseProgress += stepSize;
        stepIndex++;
      } else {
        baseProgress = pendingNum;
        animDone = true;
      }

      if (totalFiles + totalCloudFiles + pendingNum != 0) {
        updatePercent((scannedNum + baseProgress) * 100
            / (totalFiles + totalCloudFiles + pendingNum));
      } else {
        // With no totals the value sent is 100, which updatePercent still shows only if it exceeds
        // lastPercent.
        updatePercent(100);
      }
    }

    if (cloudScanning == true) {
      // showStartText, which onScanCloud sets again, makes the cloud texts get written once per
      // cloud phase rather than on every tick.
      if (showStartText) {
        scanPathText.setVisibility(View.VISIBLE);
        subtitleText.setText(R.string.subtitle_cloud_scanning);
        scanPathText.setText("");
        statusText.setText(R.string.status_wait_cloud_scanning);
      }
      showStartText = false;
    } else if (mCurrent_Path != null && mCurrent_Path.length() > 1) {
      // The path width is limited to four fifths of the display width (1080 / 5 * 4 = 864 pixels);
      // paths of length 0 or 1 are not shown.
      int maxWidth = getWindowManager().getDefaultDisplay().getWidth() / 5 * 4;
      scanPathText.setMaxWidth(maxWidth);
      scanPathText.setText(mCurrent_Path);
    }

    if (scanController != null) {
      // scanStarted lets this check pass only once, so after the first virus, privacy item or
      // anti-exploit threat, updateBackgroundColor is not called again from here.
      if (scanStarted == false) {
        if (scanController.virusCount > 0
            || scanController.privacyCount > 0
            || AppHelper
                .hasAntiExploitThreats(appContext)) {
          scanStarted = true;

          updateBackgroundColor();
        }
      }

      privacyCountText.setText(getString(R.string.problem_item_count,
          scanController.privacyCount));
      virusCountText.setText(getString(R.string.problem_item_count,
          scanController.virusCount));
    } else {
      privacyCountText.setText(getString(R.string.problem_item_count, 0));
      virusCountText.setText(getString(R.string.problem_item_count, 0));
    }

    // This view shows AppHelper's anti-exploit count, not fileScanCount.
    fileCountText.setText(getString(R.string.problem_item_count,
        AppHelper.getAntiExploitCount(appContext)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.am_main_scan);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    appContext = getApplicationContext();
    Intent intent = getIntent();
    // Defaults to 2 when absent; the value is passed on to the result screen.
    scanType = intent.getIntExtra("scanType", 2);
    scanResultStatus = intent.getBooleanExtra("scanResult_Status", false);

    topBarView = findViewById(R.id.topbar_container);
    TextView title = (TextView) findViewById(R.id.title_2);
    title.setText(R.string.scanning);
    // headerView and topBarView are the same view, so the color set on headerView below replaces
    // the one set on topBarView.
    headerView = findViewById(R.id.topbar_container);
    statusText = (TextView) findViewById(R.id.text_status);
    virusCountText = (TextView) findViewById(R.id.virus_item_count_textView);
    fileCountText = (TextView) findViewById(R.id.browser_item_count_textView);
    privacyCountText = (TextView) findViewById(R.id.privacy_item_count_textView);

    subtitleText = (TextView) findViewById(R.id.subtitle);
    percentText = (TextView) findViewById(R.id.percent);
    percentSymbolText = (TextView) findViewById(R.id.text_percent);
    scanIconView = (ImageView) findViewById(R.id.scan);
    bgImageView = (ImageView) findViewById(R.id.bg);

    topBarView.setBackgroundColor(getResources().getColor(R.color.jallaren_topbar));
    bgImageView.setBackgroundColor(getResources().getColor(R.color.jallaren_main_bg));
    bottomLayout = (LinearLayout) findViewById(R.id.aw_bottom);
    // A scanResultStatus from the intent, or existing anti-exploit threats, start the screen
    // orange.
    if (scanResultStatus || AppHelper.hasAntiExploitThreats(appContext))  {
      headerView.setBackgroundColor(getResources().getColor(R.color.jallaren_orange));
      bottomLayout.setBackgroundColor(getResources().getColor(R.color.jallaren_orange));
    } else {
      headerView.setBackgroundColor(getResources().getColor(R.color.jallaren_topbar));
      bottomLayout.setBackgroundColor(getResources().getColor(R.color.jallaren_topbar));
  	}
    Animation animation = AnimationUtils.loadAnimation(this,R.anim.scan_anim);
    LinearInterpolator lin = new LinearInterpolator();
    animation.setInterpolator(lin);
    scanIconView.startAnimation(animation);
    
    // If the font asset cannot be loaded, the exception is swallowed and the default typeface
    // stays.
    try {
      Typeface localTypeface = Typeface.createFromAsset(getAssets(),
                fontPath);
      percentText.setTypeface(localTypeface);
      percentSymbolText.setTypeface(localTypeface);
    } catch (Exception localException) {
    }

    scanPathText = (TextView) findViewById(R.id.path);
    scanPathText.setVisibility(View.VISIBLE);
    View mBtn_Stop = findViewById(R.id.ignore);
    mBtn_Stop.setOnClickListener(new StopClickListener(this));

    // Posts the delayed zero-percent update first, then starts counting and refreshing.
    updatePercent(0);
    startScan();

    findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
    }

  @Override
  public void onDestroy() {
    super.onDestroy();

    scanIconView.clearAnimation();

    if (pendingItems != null) {
      pendingItems.clear();
      pendingItems = null;
    }

    synchronized (controllerLock) {
      // The cleanup below runs while a controller or the refresh timer exists. Setting stopped
      // makes refreshUi return at once.
      if (scanController != null || mTimer != null) {
        stopped = true;
        if (mTimer != null) {
              mTimer.cancel();
        }
        if (handler != null) {
              // Drops message 1 and progressTask from the handler's queue so that neither runs
              // after destroy.
              handler.removeMessages(1);
              handler.removeCallbacks(progressTask);
        }
      }
    }
    System.gc();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // Back is consumed by returning true, so the default close does not run; stopScan leads to the
    // result screen unless scanAllDone is set.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      stopScan();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onScanBegin() {
    // A begin callback that arrives after stopScan starts no info thread.
    if (!stopped) {
      ScanInfoThread getScanInfo = new ScanInfoThread(this);
      getScanInfo.start();
    }
  }

  @Override
  public void onScanCloud() {
    cloudScanning = true;
    showStartText = true;
    // finishScan measures the cloud time from this stamp.
    cloudStartTime = System.currentTimeMillis();
  }

  @Override
  public void onScanCloudDone(int result) {
    // Result 0 counts as success; the flag reaches the result screen as isCloudSuccess.
    if (result == 0) {
      cloudSuccess = true;
    } else {
      cloudSuccess = false;
    }
  }

  @Override
  public void onScanEnd() {
    LogUtil.logDebug("Scan Engine Log", "Scan End");
    // Switches refreshUi from live progress to the stepped fill-in.
    scanEnded = true;
  }

  @Override
  public void onScanErr(int error) {
    LogUtil.logDebug("Scan Engine Log", "Scan Error:"
        + Integer.valueOf(error).toString());
    // An error ends the scan the same way as onScanEnd; the error code is only logged.
    scanEnded = true;
  }

  @Override
  public void onScanFiles() {
  }

  @Override
  public void onScanItem(int type, String path, String programName,
      String virusName, boolean isVirus, boolean isCloud) {

    // Type 1 items show their path and count as files; other types show the program name.
    if (type == VirusItem.VIRUS_FILE) {
      // mCurrent_Path is volatile and read by refreshUi, which shows it when it is longer than one
      // character.
      mCurrent_Path = path;
      fileScanCount++;

      LogUtil.logDebug("test", "myesScan num: file:" + fileScanCount);
    } else {
      mCurrent_Path = programName;
    }
    mCurrent_Path.trim();
    // scannedNum, which drives the percentage, counts only items reported with isVirus false.
    if (!isVirus) {
      scannedNum = scannedNum + 1;
      LogUtil.logDebug("test", "mScanedNum:" +scannedNum);
    }
  }

  @Override
  public void onScanPackage() {
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
