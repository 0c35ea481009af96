/*
 * Stand-in for the embedded ad SDK's install-referrer receiver (the SDK itself stays out of the
 * build): it keeps the referrer of an INSTALL_REFERRER broadcast in the SDK's own preferences.
 */
package com.nq.sdk.kr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NqKrReferrerReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("referrer")) {
            context.getSharedPreferences("nq_kr_sdk", Context.MODE_PRIVATE).edit()
                    .putString("referrer", intent.getStringExtra("referrer")).commit();
        }
    }
}
