/*
 * Closes ContactMainActivity's confirm dialog, if one is set, and opens SignInActivity with the
 * extra backup_sign_in set to true.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.Intent;
import android.view.View;

import com.jallaren.antivirus.account.ui.SignInActivity;

class BackupSignInListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;
    @Override
    public void onClick(View arg0) {
     if (activity.confirmDialog != null) {
         activity.confirmDialog.dismiss();
     }
     Intent intent = new Intent(activity.context, SignInActivity.class);
     intent.putExtra("backup_sign_in", true);
     activity.startActivity(intent);
    }
    BackupSignInListener(ContactMainActivity contactMainActivity) {
        activity=contactMainActivity;
    }
}
