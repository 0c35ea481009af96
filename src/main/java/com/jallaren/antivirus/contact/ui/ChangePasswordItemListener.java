/*
 * Handles clicks in a ContactMainActivity popup list. Row 0 opens AccountChangePassword, row 1
 * shows the activity's confirm dialog, and any other row starts nothing.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jallaren.antivirus.account.ui.AccountChangePassword;

class ChangePasswordItemListener implements android.widget.AdapterView.OnItemClickListener{

    final ContactMainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        switch (position) {
        case 0:
            intent = new Intent(activity.context, AccountChangePassword.class);
            activity.startActivity(intent);
            break;
        case 1:
            activity.showConfirmDialog();
            break;
        default:
            break;
        }
        // The popup is dismissed after every click, whichever row was chosen.
        activity.dismissPopup();
    }


    ChangePasswordItemListener(ContactMainActivity contactMainActivity) {
     activity =contactMainActivity;
    }
}
