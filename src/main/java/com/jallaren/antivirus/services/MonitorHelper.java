/*
 * Owns at most one BroadcastReceiver for connectivity changes, registered on the context given at
 * construction. start registers it and stop unregisters it. Each broadcast is turned into a
 * command intent that is sent back to MainService through startService.
 */
package com.jallaren.antivirus.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the network while MainService runs: a connection coming up sends command 9 (schedule
 * the network retry), a connection lost sends command 10 (clear the retry flag).
 */
class MonitorHelper {
    private final Context context;
    private BroadcastReceiver networkReceiver = null;

    MonitorHelper(Context context) {
        this.context = context;
    }

    void start() {
        // Calling start twice keeps the first receiver, so each broadcast is handled once.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Without an active network the info is null, which counts as disconnected and
                // sends command 10.
                boolean connected = info != null && info.isConnected();
                ctx.startService(MainService.createCommandIntent(ctx, connected ? 9 : 10));
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void stop() {
        // stop without a start, or a second stop, does nothing. Clearing the field lets a later
        // start register again.
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
