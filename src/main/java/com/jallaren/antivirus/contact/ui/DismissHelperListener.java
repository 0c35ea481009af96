/*
 * Dismisses ContactMainActivity's confirmDialog as it is when clicked, and does nothing when none
 * is set.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

class DismissHelperListener implements android.view.View.OnClickListener{

    final ContactMainActivity activity;
    @Override
    public void onClick(View v) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
    }
    DismissHelperListener(ContactMainActivity contactMainActivity) {
        this.activity=contactMainActivity;
    }

}
