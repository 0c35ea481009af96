/*
 * Dismisses only the ConfirmDialog given at construction and leaves ContactMainActivity's
 * confirmDialog field alone.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.View;

import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class DismissDialogClickListener implements android.view.View.OnClickListener{
    final ContactMainActivity activity;
    final ConfirmDialog dialog;
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    DismissDialogClickListener(ContactMainActivity mainActivity, ConfirmDialog dialog2) {
        activity=mainActivity;
        dialog= dialog2;
    }
}
