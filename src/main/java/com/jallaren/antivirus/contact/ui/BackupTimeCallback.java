/*
 * Handles an HTTP response by passing its body to ContactMainActivity.parseAccountInfo, which runs
 * first, and then showing the stored backup time in backupTimeView. The start, progress and finish
 * events are ignored.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.Context;

import com.jallaren.android.nqhttp.HttpResponseListener;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.util.NQSPFManager;

class BackupTimeCallback implements HttpResponseListener{
    final ContactMainActivity activity;
    final Context context;
    @Override
    public void onResponse(int arg0, byte[] buf) {
        // new String(buf) decodes the bytes with the platform default charset.
        activity.parseAccountInfo(context, new String(buf));
        String bkString = activity.prefsHelper.getString(NQSPFManager.EnumContact.contacts_backup_time, "0");
        // Only the first 16 characters are shown. A shorter value, such as the default "0" when no
        // time is stored, shows the contacts_backup_never text instead.
        if (bkString.length() >= 16) {
            activity.backupTimeView.setText(bkString.substring(0, 16));
        } else {
            activity.backupTimeView.setText(activity.getString(R.string.contacts_backup_never));
        }
    }
    @Override
    public void onStart(long k) {
        // do nothing
    }
    @Override
    public void onProgress(long n) {
        // do nothing
    }
    @Override
    public void onFinish(long time) {
        // do nothing
    }
    BackupTimeCallback(ContactMainActivity mainActivity, Context context2) {
        activity=mainActivity;
        context=context2;
    }
}
