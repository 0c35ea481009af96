/*
 * Sends one encrypted protocol command to the app server and turns the reply into updates on a
 * shared AppValue, the stored account data and the owning screen. start fills a fresh
 * ContentValues with device and account fields, builds and encrypts the request, and hands it to
 * an HttpTransaction that reports back through the HttpListener methods. When a foreground
 * activity is attached, those callbacks are posted to its UI thread through small Runnable tasks.
 * Background requests are handled on the calling thread and may retry a failure after 30 seconds.
 * A readable reply is decrypted and parsed into params and appValue, then handleResponse copies
 * the fields and passes control to hooks such as onSaveResult and handleOthers that subclasses
 * override. Errors go through handleError, and reset ends each cycle by releasing params, appValue
 * and the connection.
 */
package com.jallaren.antivirus.appprotocol.processor;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.jallaren.android.nqhttp.HttpListener;
import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.antieavesdrop.view.activity.AntiEavesdropMainActivity;
import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.appprotocol.HttpTransaction;
import com.jallaren.antivirus.appprotocol.ProtocolCodec;
import com.jallaren.antivirus.appprotocol.ProtocolStarter;
import com.jallaren.antivirus.appprotocol.RequestBuilder;
import com.jallaren.antivirus.appprotocol.ResponseParser;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.net.request.NetRequestManager;
import com.jallaren.antivirus.protection.ProtectionMainActivity;
import com.jallaren.antivirus.scan.ui.ScanResultActivity;
import com.jallaren.antivirus.scan.ui.ScanResultEmptyActivity;
import com.jallaren.antivirus.softsetting.AntiVirusSetting;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.system.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class BaseProcessor implements HttpListener {
    public int command;
    public AppValue appValue;
    public int clientScene = 0;
    protected Context context;
    /**
     * Screen that gets UI updates and posted callbacks; when null, every listener callback runs
     * directly on the thread that delivers it.
     */
    protected BaseActivity activity;
    protected ContentValues params;
    protected HttpTransaction connection = null;
    /**
     * When true, listener callbacks run directly instead of being posted to the UI thread, and
     * failed transfers may be retried.
     */
    protected boolean background;
    /**
     * Copied by copyStateTo, but retriesLeft takes its value only in the constructors, so changing
     * this later does not change the retry count.
     */
    protected int retryLimit = 3;
    protected boolean isSynced = false, isLocal = false, autoRetry = true;
    public String apn = null;
    /**
     * Command that retryCmd sends; startRequest is the only place here that sets it, always to the
     * current command, so a retry repeats that command unless a subclass changes it.
     */
    protected int nextCmdYes = 0;
    /**
     * Screen returned by getActivity; setActivity changes only this one, so activity keeps
     * receiving the callbacks.
     */
    protected BaseActivity rootActivity;
    protected boolean isSilent = false;
    protected boolean isForced = false;
    protected String errorMessage = "";
    protected boolean isBusy = false;
    protected boolean enabled = true;
    protected boolean isSaved = false;
    protected long contentLength = 0;
    /**
     * Told the outcome; handleError sets it to null after reporting 1, so later errors on this
     * processor do not call it again.
     */
    protected ResultCallback callback = null;
    /**
     * Set by cancelRequest, which reset and handleError both call, and never cleared in this
     * class. Once set, handleResponse drops replies and retryCmd sends nothing. It is volatile
     * because the UI thread and the transport thread both read it.
     */
    private volatile boolean canceled = false;
    /**
     * Background retries left; starts at retryLimit (3) and counts down in onResponse, so failures
     * one to three each trigger a retry and the fourth goes to handleError.
     */
    private int retriesLeft;
    private Runnable retryTask = new RetryTask(this);
    private long lastTime = -1;

    /**
     * Registers with the activity and uses its application context when one is given, otherwise
     * appContext; the transaction is created last because it needs that context and reports to
     * this processor.
     */
    public BaseProcessor(BaseActivity activity, Context appContext) {
        this.activity = activity;
        rootActivity = activity;
        retriesLeft = retryLimit;

        if (activity != null) {
            activity.addProcessor(this);
            context = activity.getApplicationContext();
        } else {
            context = appContext;
        }

        connection = new HttpTransaction(context, this);
    }

    public BaseProcessor(BaseActivity activity, Context appContext, boolean retryOnError) {
        this.activity = activity;
        rootActivity = activity;
        retriesLeft = retryLimit;

        if (activity != null) {
            activity.addProcessor(this);
            context = activity.getApplicationContext();
        } else {
            context = appContext;
        }

        // Same setup, but passes retryOnError on to the HttpTransaction.
        connection = new HttpTransaction(context, this, retryOnError);
    }

    /**
     * Entry point: stores the mode and scene that buildRequestParams and the listener callbacks
     * read, then sends the first, non-repeated request.
     */
    public void start(int cmd, boolean bg, int clientScene) {
        background = bg;
        this.clientScene = clientScene;
        startRequest(cmd, false);
    }

    /**
     * One send cycle in a fixed order: command hook, appValue reset, fresh params, then the
     * transfer, since the request builder reads both params and appValue.
     */
    private void startRequest(int cmd, boolean repeated) {
        nextCmdYes = cmd;
        command = cmd;

        beginCommand(cmd);

        prepareAppValue();

        buildRequestParams(background, clientScene);
        try {
            startTransaction(repeated);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logDebug("BaseProcessor", "startRequest startTransaction Exception");
            // A send failure is reported as error 1: a foreground screen gets handleError through
            // FailureTask unless the processor was cancelled, and the callback is told directly,
            // even for background requests.
            if (activity != null && !background && !canceled) {
                activity.runOnUiThread(new FailureTask(this));
            }

            if (callback != null) {
                callback.onResult(1);
            }
        }
    }

    @Override
    public void onResponse(int errorCode, byte[] responseString) {
        LogUtil.logDebug("AVService", "connection return, error code is " + errorCode);

        // Error code 0 means the reply arrived; for a foreground screen it is parsed on the UI
        // thread by ResponseTask, which does not pass 0 to the callback.
        if (errorCode == 0) {
            if (activity != null && !background) {
                activity.runOnUiThread(new ResponseTask(this, responseString, errorCode));
            } else {
                // Background or screenless path: the reply is parsed here and 0 is reported only
                // if no exception escaped; an exception becomes error 1.
                try {
                    processResponse(responseString);

                    if (callback != null) {
                        callback.onResult(0);
                    }
                } catch (Exception e) {
                    handleError(1);
                    e.printStackTrace();
                }
            }

            if (lastTime > 0) {
            }
        } else {
            // Background requests retry after 30 seconds while retries remain
            if (background && retriesLeft > 0 && canRetry()) {
                // The count drops before waiting, so each failure uses up one retry; retryDelayed
                // blocks this thread for the whole delay.
                retriesLeft--;
                retryDelayed(30 * 1000);
            } else {
                // When retries are used up, canRetry returns false, or the request is foreground,
                // the code goes to handleError, on the UI thread when a screen is showing it.
                if (activity != null && !background) {
                    activity.runOnUiThread(new ErrorCodeTask(this, errorCode));
                } else {
                    handleError(errorCode);
                }
            }
        }
    }

    @Override
    public void onReceived(long size) {
        // The three transfer callbacks follow one rule: post to the UI thread for a foreground
        // screen, otherwise call the hook directly.
        if (activity != null && !background) {
            activity.runOnUiThread(new ReceiveProgressTask(this, size));
        } else {
            onReceiveProgress(size);
        }
    }

    @Override
    public void onSent(long loadedBytes) {
        if (activity != null && !background) {
            activity.runOnUiThread(new ProgressTask(this, loadedBytes));
        } else {
            onProgress(loadedBytes);
        }
    }

    @Override
    public void onContentLength(long length) {
        if (activity != null && !background) {
            activity.runOnUiThread(new ContentLengthTask(this, length));
        } else {
            setContentLength(length);
        }
    }

    public void setContentValues(ContentValues cv) {
        {
            params = cv;
        }
    }

    public void setActivity(BaseActivity activity) {
        rootActivity = activity;
    }

    public void setAppValue(AppValue value) {
        appValue = value;
    }

    /**
     * Hook that copyStateTo runs on the source processor, with the target as argument, after the
     * shared fields are copied.
     */
    protected void onCopied(BaseProcessor other) {
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    protected void setContentLength(long length) {
        LogUtil.logDebug("AVService", "Download content length is " + length);

        contentLength = length;
    }

    /**
     * The base version sends the same way whether or not this is a retry; overrides can use
     * repeated.
     */
    protected void connect(String url, byte[] content, boolean repeated) throws IOException {
        LogUtil.logDebug("AVService", "connect to: " + url);

        connection.startRequest(url, content);
    }

    /**
     * Encrypts the generated request with ProtocolCodec and posts it to the server URL; an
     * IOException reaches startRequest, which reports error 1.
     */
    protected void startTransaction(boolean repeated) throws IOException {
        LogUtil.logDebug("AVService", "startTransaction()");

        String reqUrl = AppHelper.getAppServerUrl(context);

        RequestBuilder builder = new RequestBuilder(params, context, appValue, command);
        LogUtil.logDebug("wlq", "Request   :  " + builder.toString());

        connect(reqUrl, ProtocolCodec.encrypt(builder.generate()), repeated);
    }

    /**
     * Replaces params with a new set each cycle, so values from an earlier reply are not sent with
     * the next request.
     */
    protected void buildRequestParams(boolean background, int clientScene) {
        params = new ContentValues();
        params.clear();

        apn = DeviceInfo.getApn(context);
        params.put("APN", apn);

        params.put("UID", AccountUtils.getUid(context));
        params.put("IMEI", AppHelper.getImei(context));
        params.put("IMSI", AppHelper.getSubscriberIdOrDefault(context));
        params.put("IsBackground", background);

        // Uses a fixed version string when no virus database version is stored.
        String virusVersion = IMConfigStore.getString(context, NQSPFManager.EnumIMConfig.virusDBVer, "2015050701");
        params.put("LocalVirusVersion", virusVersion);

        params.put("ClientScene", clientScene);
        params.put("WIFIMAC", AppHelper.getMacAddress(context));
        // Subclasses add command-specific keys here, after the shared ones, so they can also
        // overwrite them.
        onBeforeRequest(background, clientScene);
    }

    protected void onBeforeRequest(boolean background, int clientScene) {
    }

    /**
     * finishRequest runs after either branch, so NetRequestManager is told the request finished
     * even when handleError(1) has already reported it failed. A SAXException skips both steps and
     * reaches the caller.
     */
    protected void processResponse(byte[] responseString) throws SAXException {
        if (parseResponse(responseString)) {
            handleResponse();
        } else {
            handleError(1);
        }

        finishRequest();
    }

    private boolean parseResponse(byte[] responseString) throws SAXException {
        boolean result = false;

        // A reply of 16 bytes or fewer counts as unreadable: the screen's indicators are hidden,
        // the processor is reset and false is returned.
        if (responseString != null && responseString.length > 16) {
            String response = ProtocolCodec.decrypt(responseString);
            LogUtil.logDebug("AVService", response);
            // The parser writes reply fields into the same params and appValue that were used to
            // build the request.
            ResponseParser handler = new ResponseParser(params, appValue);

            Xml.parse(response, handler);
            handler.resetBuffer();

            // An IsDataIgnore of 1 or Y shows the server message, moves any parsed list, reports
            // success to the screen and resets. The result stays false, so processResponse then
            // calls handleError(1).
            if (getBooleanValue(params, "IsDataIgnore")) {
                if (activity != null) {
                    activity.hideProgress();
                    activity.hideLoading();
                    moveResultList();
                    activity.messageType = 0;
                    activity.displayAppMessage();
                    handleCommandResult(3, params.getAsString("ErrorCode"));
                }

                reset();
            } else {
                result = true;
            }
        } else {
            LogUtil.logError("AVService", "responseString = "
                    + (responseString == null ? null : new String(responseString)));

            if (activity != null) {
                activity.hideProgress();
                activity.hideLoading();
            }

            reset();
        }

        return result;
    }

    protected void handleResponse() {
        LogUtil.logError("AVService", "AppProcessor handleresponse() mCanceled" + canceled);
        // A cancelled processor drops the reply without touching the stored account data.
        if (canceled) {
            return;
        }

        // Both maps are needed below; if a reset has set them to null, the else branch ends the
        // cycle.
        if (params != null && appValue != null) {
            if (appValue != null) {
                appValue.promptText = "";
                appValue.promptShown = false;
            }

            LogUtil.logDebug("AVService", "AppProcessor handleresponse() save useravinfo");
            AccountUtils.saveUserInfo(context, params);

            // The next scheduled connect time is stored only once the first page no longer needs
            // to be shown.
            if (!AppHelper.shouldShowFirstPage(context)) {
                LogUtil.logError("test", " baseprocess  保存下次定期联网时间");
                AppHelper.updateNextConnectTime(context, params, appValue);
            }

            // A Y here clears the stored install referrer value.
            if (getStringValue(params, "IsReferrerSuccess").equalsIgnoreCase("Y")) {
                NQSPFManager.getInstance(context).imConfigPrefs.putString(NQSPFManager.EnumIMConfig.installReferrrer, "");
            }
            appValue.sessionInfo = getStringValue(params, "SessionInfo");

            // Reply fields are copied into appValue; missing keys give 0, empty strings or false
            // through the getters below.
            appValue.replyCommand = getIntValue(params, "Command");
            appValue.latestVirusVersion = getStringValue(params, "LatestVirusVersion");

            appValue.lvfName = getStringValue(params, "lvfName");
            appValue.lvfSize = getIntValue(params, "size");
            appValue.lvfVersion = getStringValue(params, "version");
            appValue.lvfMd5 = getStringValue(params, "md5");
            appValue.balanceAdequate = getBooleanValue(params, "IsBalanceAdequate");
            appValue.merId = getStringValue(params, "MerId");
            appValue.orderId = getStringValue(params, "OrderId");
            appValue.merDate = getStringValue(params, "MerDate");
            appValue.amount = getStringValue(params, "Amount");
            appValue.merPriv = getStringValue(params, "MerPriv");
            appValue.expand = getStringValue(params, "Expand");

            // The parsed list replaces resultList before onSaveResult runs, so subclasses see the
            // new results when saving.
            moveResultList();
            onSaveResult();

            {
                appValue.nextStepCmdYes = getIntValue(params, "NextStepCmd-YES");
                // A subclass that returns true stops here, which skips handleOthers and its reset.
                if (!shouldSkipHandle()) {
                    if (appValue.replyCommand == 1) {// 这里是服务器下发 replycommand 是COMMAND_1的时候的处理
                        LogUtil.logError("test", "baseprocess  handlerreponse command 12 return command ss1" + appValue.command + "--");
                        // For commands 12 and 13 answered with reply command 1, the settings
                        // screen's request flag is cleared.
                        if (appValue.command == 13 || appValue.command == 12) {
                            AntiVirusSetting.isRequesting = false;
                            if (activity != null && activity instanceof AntiVirusSetting) {
                                LogUtil.logError("test", "baseprocess  handlerreponse command 12 return command 1");
                            }
                        }
                        onCommand12Return();
                        handleOthers();
                    } else {
                        // Any other reply command goes to a hook that, by default, does the same
                        // final step.
                        handleResponseOthers();
                    }
                }

            }
        } else {
            if (activity != null) {
                activity.hideLoading();
                activity.hideProgress();
            }
            reset();
        }

    }

    protected void handleResponseOthers() {
        LogUtil.logDebug("AVService", "AppProcessor handleresponse handleothers.");
        handleOthers();
    }

    /**
     * A missing key gives 0; for example, a reply without size leaves lvfSize at 0.
     */
    protected int getIntValue(ContentValues cv, String key) {
        int n = 0;

        if (cv.containsKey(key)) {
            n = cv.getAsInteger(key);
        }

        return n;
    }

    /**
     * A missing key gives an empty string instead of null.
     */
    protected String getStringValue(ContentValues cv, String key) {
        String s = "";

        if (cv.containsKey(key)) {
            s = cv.getAsString(key);
        }

        return s;
    }

    /**
     * Hook checked before each background retry; the base version allows a retry whenever retries
     * remain.
     */
    protected boolean canRetry() {
        return true;
    }

    protected void beginCommand(int command) {
        onCommand(command);
    }

    protected void onCommand(int command) {
    }

    protected void onCommand12Return() {
        LogUtil.logError("test", "baseprocess command 12 return command 1");
    }

    /**
     * True only for 1 or for Y in either case; for example, N, 0, yes or a missing key give false.
     */
    protected boolean getBooleanValue(ContentValues cv, String key) {
        String value = getStringValue(cv, key);

        return value.equals("1") || value.equalsIgnoreCase("Y");
    }

    /**
     * Type 3 marks success and only logs; type 2 marks failure, and on a visible foreground screen
     * it triggers onCommandResult(1) through ActivityErrorTask.
     */
    protected void handleCommandResult(int errorType,
                                       String errorCode) {
        if (errorType == 3) {
            if (activity != null && !background && activity.isInForeground()) {
                LogUtil.logError("test", "COMMAND_SUCCEED");
            }
        } else if (errorType == 2) {
            // A failure clears the settings screen's request flag whatever screen is attached.
            AntiVirusSetting.isRequesting = false;
            LogUtil.logError("test",
                    "COMMAND_CONNECT_FAILED" + (activity != null) + !background
                            + (activity != null && activity.isInForeground()));
            if (activity != null && !background && activity.isInForeground()) {
                activity.runOnUiThread(new ActivityErrorTask(this));
            }
        }
    }

    /**
     * Final success step: the return value of the screen's displayAppMessage decides whether the
     * processor resets, and with no screen it always resets.
     */
    protected void handleOthers() {
        LogUtil.logDebug("AVService", "AppProcessor handleOthers()");

        boolean reset = true;

        if (activity != null) {
            activity.hideProgress();
            activity.hideLoading();

            LogUtil.logDebug("AVService", " mActivity.displayAppMessage()");

            activity.messageType = 0;
            reset = activity.displayAppMessage();
        }

        handleCommandResult(3, params.getAsString("ErrorCode"));

        if (reset) {
            reset();
        }
    }

    protected boolean shouldSkipHandle() {
        return false;
    }

    /**
     * Order: tell NetRequestManager, cancel, call the callback once, show a message, notify the
     * screen, then reset.
     */
    protected void handleError(int error) {
        NetRequestManager.getInstance(context).onRequestFailed(command);
        cancelRequest();

        if (callback != null) {
            callback.onResult(1);
            callback = null;
        }

        {
            showErrorMessage(error);
        }

        handleCommandResult(2, context.getString(R.string.more_network_connect_fail));
        reset();
    }

    protected void onReceiveProgress(long bytesTransferred) {
    }

    /**
     * Only a positive command number leads to a retry; the sleep blocks the calling thread, and an
     * interruption drops the retry.
     */
    protected void retryDelayed(long delay) {
        if (nextCmdYes > 0) {
            try {
                Thread.sleep(delay);
                retryCmd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A matching command is sent again on this processor with repeated set; a different one is
     * chained to another processor through ProtocolStarter. Nothing is sent after cancellation.
     */
    final void retryCmd() {
        LogUtil.logDebug("BaseProcessor", "retryCmd mNextCmdYes=" + nextCmdYes);
        if (nextCmdYes > 0 && !canceled) {
            try {
                if (command == nextCmdYes) {
                    startRequest(command, true);
                } else {
                    ProtocolStarter.chainProcessor(this, activity, context, nextCmdYes, background, clientScene);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onSaveResult() {
    }

    protected void onProgress(long bytesTransferred) {
    }

    /**
     * A reused appValue has its reply and next-step fields cleared and tempList dropped, so no
     * list from an earlier reply is moved into resultList.
     */
    protected void prepareAppValue() {
        if (appValue == null) {
            appValue = new AppValue();
        }

        appValue.command = command;
        appValue.replyCommand = 0;
        appValue.nextStepCmdYes = 0;
        appValue.nextStepCmdNo = 0;

        if (appValue.tempList != null) {
            appValue.tempList.clear();
            appValue.tempList = null;
        }

        onPrepare();
    }

    protected void onPrepare() {
    }

    /**
     * Copies tempList into resultList, replacing its contents, then drops tempList; when there is
     * no tempList, resultList is left as it is.
     */
    private void moveResultList() {
        if (appValue.tempList != null) {
            if (appValue.resultList == null) {
                appValue.resultList = new ArrayList<>();
            }

            appValue.resultList.clear();
            appValue.resultList.addAll(appValue.tempList);

            appValue.tempList.clear();
            appValue.tempList = null;
        }
    }

    protected void finishRequest() {
        NetRequestManager.getInstance(context).onRequestFinished(command);
    }

    /**
     * The target gets the same appValue and params objects, not copies, plus the flags and
     * retryLimit; its callback, activity and retry count are left unchanged.
     */
    public void copyStateTo(BaseProcessor other) {
        other.setAppValue(appValue);
        other.setContentValues(params);

        other.isSynced = isSynced;
        other.isLocal = isLocal;
        other.isSilent = isSilent;
        other.isForced = isForced;
        other.errorMessage = errorMessage;
        other.isBusy = isBusy;
        other.retryLimit = retryLimit;

        onCopied(other);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Ends a cycle. It also cancels, so the canceled flag stays set, and drops the connection, so
     * a later send on this processor fails in startRequest.
     */
    public void reset() {
        isBusy = false;

        params = null;

        if (appValue != null) {
            appValue.release();
            appValue = null;
        }
        cancelRequest();
        connection = null;
    }

    protected void showErrorMessage(int error) {

        if (activity != null) {
            activity.hideProgress();
            activity.hideLoading();
            // Error 0 means cancellation; for other errors the listed screens show no text and
            // every other screen shows a generic connection message.
            if (error == 0) {
                activity.showMessage(R.string.err_canceled);
            } else if ((activity instanceof ScanResultActivity)
                    || (activity instanceof ScanResultEmptyActivity)
                    || (activity instanceof ProtectionMainActivity)
                    || (activity instanceof AntiEavesdropMainActivity)
                    || (activity instanceof AntiVirusSetting)) {
                // do nothing
            } else {
                activity.showMessage(R.string.err_connection);
            }

        }
    }

    /**
     * Can run after reset, when connection is null; only the flag is set then.
     */
    public void cancelRequest() {
        canceled = true;
        LogUtil.logDebug("BaseProcessor", "cancelRequest");
        LogUtil.logDebug("AVService", "cancelRequest");
        if (connection != null) {
            connection.cancel();
        }
    }

    public AppValue getAppValue() {
        return appValue;
    }

    public BaseActivity getActivity() {
        return rootActivity;
    }
}
