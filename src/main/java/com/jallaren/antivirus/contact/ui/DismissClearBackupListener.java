package com.jallaren.antivirus.contact.ui;

import android.view.View;

import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.NQSPFManager;

/**
 * The clearing order matters. The dialog closes, the account is signed out, the network count
 * becomes "0" and auto backup is turned off before refreshStatus reads the prefs.
 */
class DismissClearBackupListener implements android.view.View.OnClickListener{
    final ContactMainActivity activity;
    final  ConfirmDialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AccountUtils.setAccountName(activity.context, "");
        activity.prefsHelper.putString(NQSPFManager.EnumContact.contacts_network_num, "0");
        activity.prefsHelper.putBoolean(NQSPFManager.EnumContact.need_auto_backup, false);
        activity.refreshStatus();
    }
    DismissClearBackupListener(ContactMainActivity mainActivity, ConfirmDialog dialog2) {
        activity=mainActivity;
        dialog= dialog2;
    }
}
