/*
 * Static entry point for start-up reporting and the authorisation check. init reports a daily
 * alive event and, when test files are allowed, either shows a dialog or reports an authentication
 * event. The other methods report install and update events, or launch a deferred app once auth is
 * disabled. All state is held in static fields, and init creates the Handler on the calling
 * thread, which needs a Looper.
 */
package com.nq.sdk.kr;

import android.content.Context;
import android.os.Handler;

import com.nq.sdk.common.launcher.AppLauncher;
import com.nq.sdk.kr.event.EventTracker;
import com.nq.sdk.kr.dialog.AuthHelper;
import com.nq.sdk.kr.dialog.PiracyDialog;

public final class KrSdk {

    private static boolean pending = false;
    private static Context appContext = null;

    private static Handler handler = null;

    public static Handler getHandler() {
        return handler;
    }

    public static void init(Context context) {
        if (handler == null) {
            handler = new Handler();
        }
        appContext = context;

        // The alive mark is written before the report is sent, so a report that fails is not
        // repeated until isAliveToday returns false again.
        if (!AuthHelper.isAliveToday(context)) {
            AuthHelper.markAliveNow(context);
            EventTracker.getInstance(context).report("2");
        }

        if (AuthHelper.isExtraTestFileAllowed()) {
            if (AuthHelper.hasAuthFlag(context)) {
                if (!AuthHelper.isAuthEnabled(context)) {
                    final PiracyDialog pDialog = PiracyDialog
                            .getInstance(context);
                    pDialog.show();
                }
            } else if (AuthHelper.canAuthenticateNow(context)) {
                AuthHelper.recordAuthTime(context);
                EventTracker.getInstance(context).report("4");
            }
        }


    }

    public static void setPending(boolean pending) {
        KrSdk.pending = pending;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void flushPending(Context context) {
        // Launches only when a request is pending and auth is disabled. pending is cleared only
        // after a launch, so it stays set while auth is enabled.
        if (pending && !AuthHelper.isAuthEnabled(context)) {
            AppLauncher.launch(context);
            pending = false;
        }
    }

    public static void reportInstall(Context context) {
        // Event "1" is sent only while isNewUserSaved is false, and that flag is set before the
        // report.
        if (!AuthHelper.isNewUserSaved(context)) {
            AuthHelper.markNewUserSaved(context);
            EventTracker.getInstance(context).report("1");
        }
    }

    public static void reportUpdate(Context context) {
        EventTracker.getInstance(context).report("3");
    }
}
