/*
 * Each click replaces the activity's tips and popupWindow fields with a new option array and a new
 * popup. An earlier popup reference is overwritten here, not closed.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.util.ArrayDialogUtil;

/**
 * The sign-in state picks both the option array and the listener. Signed-in users get
 * signedInMenuListener; everyone else gets signedOutMenuListener. The popup anchors at tipView and is
 * kept so dismissPopup can close it.
 */
class ShowAccountMenuListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;

    @Override
    public void onClick(View v) {
        // Sign-in is checked at click time, so signing in or out between clicks switches the menu
        // without replacing the listener.
        if (AccountUtils.isSignedIn(activity.context)) {
                activity.tips = activity.context.getResources().getStringArray(
                                R.array.contacts_account_help_options);
                // tips is assigned before the popup is built, so activity.tips always holds the
                // options of the popup currently shown.
                activity.popupWindow = ArrayDialogUtil.showListPopup(
                                activity, activity.tips, activity.signedInMenuListener, activity.tipView);
        } else {
                activity.tips = activity.context.getResources().getStringArray(
                                R.array.contacts_account_help_options_anti);
                activity.popupWindow = ArrayDialogUtil.showListPopup(
                                activity, activity.tips, activity.signedOutMenuListener, activity.tipView);
        }
    }
    ShowAccountMenuListener(ContactMainActivity contactMainActivity) {
        activity=contactMainActivity;
    }
}
