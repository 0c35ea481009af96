/*
 * Drives ContactCommonDlgActivity's progress dialog from messages: what 6 shows it, 7 resets it, 8
 * sets the maximum, 9 sets the progress, 10 closes it, 11 refreshes the activity and 12 passes the
 * message to it. The activity is held only through a WeakReference, so queued messages don't keep
 * it alive. Messages are ignored once the activity is gone or marked destroyed. Most cases also
 * need the activity to be active and its dialog to be non-null.
 */
package com.jallaren.antivirus.contact.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallaren.antivirus.R;

import java.lang.ref.WeakReference;

class ContactCommonDlgHandler extends Handler {

    WeakReference activityRef;

    public ContactCommonDlgHandler(ContactCommonDlgActivity contactcommondlgactivity) {
            activityRef = null;
            activityRef = new WeakReference(contactcommondlgactivity);
    }

    @Override
    public void handleMessage(Message message) {
            ContactCommonDlgActivity cadlgactivity = null;
            if(activityRef != null)
                cadlgactivity = (ContactCommonDlgActivity)activityRef.get();
            // Messages that arrive after the activity has been collected or marked destroyed are
            // dropped, and super.handleMessage is skipped too.
            if(cadlgactivity != null && !cadlgactivity.destroyed) {
                switch(message.what) {
                case 6:
                    if(cadlgactivity.active && cadlgactivity.dialog != null)
                        cadlgactivity.dialog.show();
                    break;

                case 7:
                    if(cadlgactivity.active && cadlgactivity.dialog != null) {
                        cadlgactivity.dialog.getProgressBar().setMax(100);
                        cadlgactivity.dialog.getProgressBar().setProgress(0);
                        // Title and message are cleared in the fields as well as in the views.
                        // Cases 8 and 9 rewrite them only when non-empty, so they stay blank until
                        // set again.
                        cadlgactivity.title = "";
                        cadlgactivity.dialog.getTitleView().setText(cadlgactivity.title);
                        cadlgactivity.message = "";
                        cadlgactivity.dialog.getMessageView().setText(cadlgactivity.message);
                        // The hint starts by showing 0.
                        cadlgactivity.dialog.getProgressText().setText(cadlgactivity.getString(R.string.contacts_restore_hint, new Object[] {
                            Integer.valueOf(0)
                        }));
                    }
                    break;

                case 8:
                    if(cadlgactivity.active && cadlgactivity.dialog != null) {
                        // arg1 becomes the bar's maximum, and progress starts again at 0.
                        cadlgactivity.dialog.getProgressBar().setMax(message.arg1);
                        cadlgactivity.dialog.getProgressBar().setProgress(0);
                        if(!TextUtils.isEmpty(cadlgactivity.title))
                            cadlgactivity.dialog.getTitleView().setText(cadlgactivity.title);
                        if(!TextUtils.isEmpty(cadlgactivity.message))
                            cadlgactivity.dialog.getMessageView().setText(cadlgactivity.message);
                    }
                    break;

                case 9:
                    if(cadlgactivity.active && cadlgactivity.dialog != null) {
                        // arg1 is an absolute position measured against the maximum last set by
                        // case 7 or 8.
                        cadlgactivity.dialog.getProgressBar().setProgress(message.arg1);
                        if(!TextUtils.isEmpty(cadlgactivity.title))
                            cadlgactivity.dialog.getTitleView().setText(cadlgactivity.title);
                        if(!TextUtils.isEmpty(cadlgactivity.message))
                            cadlgactivity.dialog.getMessageView().setText(cadlgactivity.message);
                    }
                    break;

                case 10:
                    if(cadlgactivity.dialog != null && cadlgactivity.active)
                        cadlgactivity.dismissDialog();
                    break;

                case 11:
                    // The refresh runs even when the activity is not active.
                    cadlgactivity.onRefresh();
                    break;

                case 12:
                    if(cadlgactivity.active)
                        cadlgactivity.handleMessage(message);
                    break;
                }
                super.handleMessage(message);
            }
    }
}
