/*
 * Handles clicks in ContactMainActivity's options popup. Row 0 opens SignInActivity with
 * restore_sign_in and backup_sign_in both false, other rows start nothing, and the popup is
 * dismissed after every click.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jallaren.antivirus.account.ui.SignInActivity;

class OptionsItemClickListener implements android.widget.AdapterView.OnItemClickListener{

    final ContactMainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            Intent intent = new Intent(activity.context, SignInActivity.class);
            // Both extras are set to false explicitly, as SignInLaunchListener also does.
            intent.putExtra("restore_sign_in", false);
            intent.putExtra("backup_sign_in", false);
            activity.startActivity(intent);
            break;
        default:
            break;
        }
        activity.dismissPopup();
    }
    OptionsItemClickListener(ContactMainActivity contactMainActivity) {
        activity=contactMainActivity;
    }
}
