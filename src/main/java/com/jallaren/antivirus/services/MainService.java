/*
 * A long-lived service that takes numbered commands through intents built by createCommandIntent
 * and dispatches them in onStartCommand to monitor, protection, upload, scan and retry helpers.
 * onCreate starts these helpers, unless the first page is still due, in which case it stops
 * itself. Added packages wait in pendingApks and move to the background scanner through
 * processNextApk, BackgroundScanTask and ServiceHandler, which share scanCountdown, handlingApk
 * and bgScanHandler. A partial wake lock is held for 30 seconds after each alarm command, while a
 * contacts observer and a network retry timer run alongside. Binding returns a ServiceBinder.
 */
package com.jallaren.antivirus.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jallaren.antivirus.antiexploit.AntiLeakManager;
import com.jallaren.antivirus.cloud.transfer.SuspectUploader;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.protection.ProtectionController;
import com.jallaren.antivirus.protection.protectionphone.PhoneStateHandler;
import com.jallaren.antivirus.scan.BackgroundScanHandler;
import com.jallaren.antivirus.scan.MonitorHandler;
import com.jallaren.antivirus.scan.SWIManager;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.util.AlarmScheduler;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.antivirus.util.ProductUtil;
import com.jallaren.system.phone.PhoneStateManager;
import com.jallaren.system.service.ServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
    Context context;
    /**
     * Counts the runs BackgroundScanTask may scan before it resets the counter; command 5 sets it
     * back to 5.
     */
    int scanCountdown = 5;
    /**
     * A static list shared process-wide; command 15 treats its entries as VirusItem, prunes it and
     * shows a dialog for its first entry.
     */
    public static ArrayList realTimeViruses = new ArrayList();
    public static ArrayList realTimeRemoveList = new ArrayList();
    BackgroundScanHandler bgScanHandler;
    /**
     * Token for the contacts-change tasks posted on serviceHandler; ContactsObserver creates it
     * lazily.
     */
    Object lock = null;
    private Handler handler;
    /**
     * Time of the service start or of the last command 1, used for the 500 ms window in
     * onStartCommand.
     */
    private long lastCommandTime;
    /**
     * Package names waiting for the background scan, oldest first; command 7 creates the list
     * lazily.
     */
    private List pendingApks;
    private MonitorHelper monitorHelper = null;
    private PowerManager.WakeLock wakeLock;
    private SuspectUploader wantedAppUploader = null;
    /**
     * Set when processNextApk posts scanTask and cleared by a scanning run or by command 5; while
     * it is true, processNextApk does not post again.
     */
    boolean handlingApk = false;
    private AntiLeakManager antiExploitManager;

    public MainService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (AppHelper.shouldShowFirstPage(context)) {
            // Returning here skips all of the setup below, so the observer, helpers and handler
            // are not created in this case.
            stopSelf();
            return;
        }
        // Stores the install time only while the stored value is still 0, so it is written once.
        if (ProductUtil.getLong(context, EnumJallaRen.install_nq_time, 0L) == 0L) {
            NQSPFManager.getInstance(context).jallarenPrefs.putLong(EnumJallaRen.install_nq_time, System.currentTimeMillis());
        }
        LogUtil.logError("test", "main service on create!");
        ServiceHelper.init(this);
        // Must come before any acquire or release; until then wakeLock is null and both methods do
        // nothing.
        createWakeLock();

        String accountStatus = AccountUtils.getAccountStatus(context);
        if (accountStatus.equals("0")) {
            // The startup report runs off the main thread and only when the account status string
            // is "0".
            new StartupReportThread(this).start();
        }
        monitorHelper = new MonitorHelper(context);
        monitorHelper.start();
        AlarmScheduler.getInstance(context).start();
        PhoneStateManager.getInstance(this).addHandler(new PhoneStateHandler(context));
        new BackgroundInitThread(this).start();

        // The command that started the service comes within 500 ms of this: a command 1 then
        // shows the real-time notification.
        lastCommandTime = System.currentTimeMillis();
        if (IMConfigStore.getBoolean(MainService.this, EnumIMConfig.IsRunMonitor)) {
            MonitorHandler.handleRealTimeMonitorCommand(getApplicationContext(), 1, false);
        }

        MonitorHandler.handleCommand(getApplicationContext(), 3);
        MonitorHandler.handleCommand(getApplicationContext(), 4);
        if (NQSPFManager.getInstance(this).settingTagPrefs
                .getBoolean(EnumSettingTag.finance_account_protection)){
            // Protection starts only when the finance account protection setting is on.
            ProtectionController.getInstance(context).start();
        }

        // Watches the contacts URI and its descendants; commands 11 and 12 register and unregister
        // the same observer again.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        // onCreate runs on the main thread, so this handler posts there; processNextApk creates
        // one if it is still null.
        handler = new Handler();

        antiExploitManager = new AntiLeakManager(context);

        // Starts polling the foreground app; onDestroy stops it.
        TopActivityMonitor.getInstance(context).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contactsObserver);
        TopActivityMonitor.getInstance(this).stop();
        if(monitorHelper!=null){
            monitorHelper.stop();
        }

        // Releases the lock in case the delayed release from command 13 has not run yet.
        releaseWakeLock();
    }

    private synchronized void createWakeLock() {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is reference
        // counted by default, which is why acquire and release check isHeld, keeping at most one
        // hold.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "com.nqmobile.antivirus20.MainService");
    }

    /**
     * Every sender uses this intent. onStartCommand reads "command" and treats a missing value as
     * 1; for example, MonitorReportItem sends 4.
     */
    public static Intent createCommandIntent(Context context, int command) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("command", command);
        return intent;
    }

    /**
     * Moves the oldest pending package into the background scan queue and posts scanTask unless a
     * run is already posted. After scanning, BackgroundScanTask messages serviceHandler, whose
     * handleMessage calls this method again. Example: two command 7s arrive while idle. The first
     * call queues package one and posts. The second queues package two but posts nothing, because
     * handlingApk is true.
     */
    final void processNextApk() {
        if (null != pendingApks && pendingApks.size() > 0) {
            BackgroundScanHandler.addBGScanApk(getApplicationContext(),
                    (String) pendingApks.get(0));
            pendingApks.remove(0);
            if (!handlingApk) {
                handlingApk = true;
                if (handler == null) {
                    handler = new Handler();
                }
                // scanTask is a TimerTask, but it is also a Runnable, so it runs here on the
                // handler's thread rather than on a Timer.
                handler.post(scanTask);
            }
        }
    }

    /**
     * Read by NetworkRetryTask; it is set true when a retry is scheduled and false by command 10.
     */
    public boolean networkRetryFlag = true;
    /**
     * Non-null while a retry is pending. NetworkRetryTask cancels and clears it, which lets a
     * later command 9 schedule again.
     */
    Timer retryTimer = null;
    /**
     * Built at construction with the looper of the constructing thread. Any message it receives
     * makes it call processNextApk.
     */
    Handler serviceHandler = new ServiceHandler(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because the service returns START_STICKY, the system may restart it with a null intent,
        // which runs no command.
        if (intent != null) {
            LogUtil.logDebug("MainService", "onStartCommand intent=" + intent
                    + "Command:" + intent.getIntExtra("command", 1));
            int command = intent.getIntExtra("command", 1);
            if (command == 1) {
                // A command 1 arriving within 500 ms of lastCommandTime (the last command 1 or
                // the start) shows the real-time notification, but only while monitoring is on.
                if ((System.currentTimeMillis() - lastCommandTime) < 500
                        && IMConfigStore.getBoolean(MainService.this,
                        EnumIMConfig.IsRunMonitor)) {
                    LogUtil.logDebug("MainService",
                            "onStartCommand showRealTimeNotification");
                    MonitorHandler.showRealTimeNotification(context);
                }
                lastCommandTime = System.currentTimeMillis();
            }
            switch (command) {
                case 2:
                    ProtectionController.handleCommand(this, intent);
                    break;
                case 3:
                    LogUtil.logDebug("pkgReport", "COMMAND_UPLOADWANTEDAPP");
                    if (wantedAppUploader == null) {
                        // The uploader is created once, with serviceHandler, and is reused on
                        // later command 3s.
                        wantedAppUploader = new SuspectUploader(
                                getApplicationContext(), serviceHandler);
                    }
                    wantedAppUploader.uploadSuspects();
                    break;
                case 4:
                    MonitorHandler.handleRealTimeMonitorCommand(MainService.this,
                            intent);
                    break;
                case 5:
                    // Clearing handlingApk lets the next processNextApk post scanTask again; the
                    // running scanner is stopped and dropped.
                    handlingApk = false;
                    scanCountdown = 5;
                    if (bgScanHandler != null) {
                        bgScanHandler.stopScan();
                        bgScanHandler = null;
                    }
                    break;
                case 6: {
                    PrefsHelper nqSpfMgr = NQSPFManager.getInstance(MainService.this).jallarenPrefs;
                    // The first-install notification flag is cleared the first time this command
                    // runs.
                    if (nqSpfMgr.getBoolean(EnumJallaRen.isFirstNotificationforInstall)) {
                        nqSpfMgr.putBoolean(
                                EnumJallaRen.isFirstNotificationforInstall, false);
                    }
                    String packageName = intent.getStringExtra("packageName");
                    boolean launched = false;
                    if (!TextUtils.isEmpty(packageName)) {
                        Intent launchIntent = AppHelper.getLaunchIntent(this, packageName);
                        if (launchIntent != null) {
                            launchIntent.setFlags(269484032);
                            try {
                                startActivity(launchIntent);
                                launched = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                launched = false;
                            }
                        }
                    }
                    // Fall back to the main screen when the package cannot be launched
                    if (!launched) {
                        Intent mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.setFlags(270532608);
                        startActivity(mainIntent);
                    }
                    break;
                }
                case 7: {
                    String packageName = intent.getStringExtra("packageName");
                    SWIManager.handlePackageAdded(context, packageName);
                    if (pendingApks == null) {
                        pendingApks = new ArrayList();
                    }
                    // Queued before processNextApk, so when the queue was empty this same call
                    // hands this package on.
                    pendingApks.add(packageName);
                    processNextApk();
                    break;
                }
                case 8: {
                    String packageName = intent.getStringExtra("packageName");
                    SWIManager.startPackageScan(context, packageName);
                    break;
                }
                case 9:
                    scheduleRetry(true);
                    break;
                case 10:
                    scheduleRetry(false);
                    break;
                case 11:
                    getContentResolver().registerContentObserver(
                            ContactsContract.Contacts.CONTENT_URI, true,
                            contactsObserver);
                    break;
                case 12:
                    getContentResolver()
                            .unregisterContentObserver(contactsObserver);
                    break;
                case 13:
                    // Each command 13 takes the lock and restarts a 30-second release timer, so
                    // the lock is held until 30 s after the last such command. Example: commands
                    // at 0 s and at 20 s release it at 50 s.
                    acquireWakeLock();
                    serviceHandler.removeCallbacks(releaseWakeLockTask);
                    serviceHandler.postDelayed(releaseWakeLockTask, 30000);
                    AlarmScheduler.getInstance(context).handleEvent(
                            intent.getIntExtra(AlarmScheduler.checkTypeExtra,
                                    0));
                    break;
                case 14:
                    resetState();
                    break;
                case 15:
                    // Drops viruses whose package is no longer installed, as well as the one named
                    // by virusPkgname, matched ignoring case, and then shows a dialog for the
                    // first entry left.
                    if (realTimeViruses != null) {
                        String pkgNamevirus = intent.getStringExtra("virusPkgname");
                        LogUtil.logError("test", "pkgNamevirus=" + pkgNamevirus);
                        for (Object object : realTimeViruses) {
                            VirusItem virus = (VirusItem) object;
                            PackageInfo pkgInfo = null;
                            try {
                                // getPackageInfo throws for a package that is not installed, which
                                // leaves pkgInfo null and marks the entry for removal.
                                pkgInfo = context.getPackageManager()
                                        .getPackageInfo(virus.packageName, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (pkgInfo == null) {
                                realTimeRemoveList.add(virus);
                            }
                            if(virus.packageName.equalsIgnoreCase(pkgNamevirus)){
                                realTimeRemoveList.add(virus);
                            }
                        }
                        if (realTimeRemoveList != null) {
                            // Removal happens after the loop, because removing during the for-each
                            // would throw ConcurrentModificationException.
                            realTimeViruses.removeAll(realTimeRemoveList);
                        }
                        LogUtil.logDebug("test", "mRealTimeViruss :"
                                + ((realTimeViruses == null) ? "is null"
                                : realTimeViruses.size()));
                        LogUtil.logDebug(
                                "test",
                                "mRealTimeRemoveList :"
                                        + ((realTimeRemoveList == null) ? "is null"
                                        : realTimeRemoveList.size()));
                        if (realTimeViruses != null
                                && realTimeViruses.size() >= 1) {
                            LogUtil.logDebug(
                                    "test",
                                    "new dialog:"
                                            + ((VirusItem) realTimeViruses
                                            .get(0)).packageName);
                            SWIManager.showVirusDialog(
                                    context,
                                    (VirusItem) realTimeViruses.get(0),
                                    ((VirusItem) realTimeViruses.get(0)).packageName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void resetState() {
    }

    private void scheduleRetry(boolean schedule) {
        checkNetworkRetry(schedule);
    }

    long lastRetryTime = 0;

    @SuppressWarnings("deprecation")
    private void checkNetworkRetry(boolean retryNeeded) {
        // A false request only clears networkRetryFlag, so a pending NetworkRetryTask skips its
        // check; the timer still runs.
        if (!retryNeeded) {
            networkRetryFlag = false;
        }
        LogUtil.logDebug("MainService",
                "currentTimeMillis=" + System.currentTimeMillis());
        LogUtil.logDebug("MainService", "mLastRetryTime=" + lastRetryTime);
        // If the clock has moved back before lastRetryTime, this resets it to now, and the
        // one-hour check below counts from now.
        if (System.currentTimeMillis() < lastRetryTime) {
            lastRetryTime = System.currentTimeMillis();
            LogUtil.logDebug("MainService",
                    "1 mLastRetryTime = System.currentTimeMillis()="
                            + lastRetryTime);
        }

        // Schedules one NetworkRetryTask 5 s later, only when no timer is pending and more than an
        // hour has passed. Example: the initial lastRetryTime of 0 passes at once; after
        // NetworkRetryTask records time T, requests before T + 3,600,000 ms are ignored.
        if (retryNeeded
                && retryTimer == null
                && ((System.currentTimeMillis() - lastRetryTime) > (60 * 60 * 1000))) {
            networkRetryFlag = true;
            LogUtil.logDebug("MainService", "networkingRetryFlag = true;");
            if (retryTimer == null) {
                retryTimer = new Timer();
            }
            retryTimer.schedule(new NetworkRetryTask(this), 5000);
        }
    }

    /**
     * Field initializers run at construction, so these objects exist before onCreate or any
     * command uses them.
     */
    private TimerTask scanTask = new BackgroundScanTask(this);
    private Runnable releaseWakeLockTask = new ReleaseWakeLockTask(this);

    /**
     * Does nothing when the lock is not held, so both onDestroy and the delayed task can call it.
     */
    public synchronized void releaseWakeLock() {
        LogUtil.logDebug("AVService", "releaseWakeLock");
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Takes the lock only when it is not held, so repeated command 13s keep a single hold.
     */
    public synchronized void acquireWakeLock() {
        LogUtil.logDebug("AVService", "getWakeLock");
        if (null != wakeLock && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private final IBinder binder = new ServiceBinder(MainService.this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Its Handler is created on the constructing thread, and onChange is delivered there; onCreate
     * and command 11 register it.
     */
    private ContentObserver contactsObserver = new ContactsObserver(this, new Handler());

}
