/*
 * Opens SignInActivity from ContactMainActivity with restore_sign_in and backup_sign_in both
 * false. This is the same intent as the options popup's first row, but no dialog or popup is
 * closed.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.Intent;
import android.view.View;

import com.jallaren.antivirus.account.ui.SignInActivity;

class SignInLaunchListener implements android.view.View.OnClickListener{
    final ContactMainActivity activity;
    @Override
    public void onClick(View v) {
        Intent accountSignInIntent = new Intent(activity.context, SignInActivity.class);
        accountSignInIntent.putExtra("restore_sign_in", false);
        accountSignInIntent.putExtra("backup_sign_in", false);
        activity.startActivity(accountSignInIntent);
    }

    SignInLaunchListener(ContactMainActivity mainActivity) {
        activity=mainActivity;
    }
}
