/*
 * Handles a click on ContactMainActivity's confirm dialog. It closes the dialog, makes the account
 * name saved in the account prefs the current account again, then refreshes the screen's status
 * and buttons.
 */
package com.jallaren.antivirus.contact.ui;

import android.text.TextUtils;
import android.view.View;

import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.util.NQSPFManager;

class AccountNameRestoreListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;
    @Override
    public void onClick(View v) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
        NQSPFManager prefManager = NQSPFManager.getInstance(activity);
        String accountName = prefManager.accountPrefs.getString(NQSPFManager.EnumAccount.account_name);
        // An empty or missing stored name leaves the current account unchanged, but the status and
        // buttons are still refreshed.
        if (!TextUtils.isEmpty(accountName)) {
            AccountUtils.setAccountName(activity, accountName);
        }
        activity.refreshStatus();
        activity.updateButtons();
    }
    AccountNameRestoreListener(ContactMainActivity contactMainActivity) {
        activity=contactMainActivity;
    }
}
