/*
 * Handles the two buttons of a ConfirmDialog on the security report screen. Cancel makes the
 * activity's action button clickable again and closes the dialog. OK finishes the activity with
 * its result and then closes the dialog. Neither button acts unless the dialog is still showing,
 * so a tap after the dialog is dismissed does nothing.
 */
package com.jallaren.antivirus.securityreport;

import android.view.View;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ReportDialogClickListener implements android.view.View.OnClickListener {
    final SecurityReportActivity activity;
    final ConfirmDialog dialog;

    ReportDialogClickListener(SecurityReportActivity securityreportactivity, ConfirmDialog confirmdialog) {
        super();
        this.activity = securityreportactivity;
        this.dialog = confirmdialog;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.popup_cancel) {
            if (dialog != null && dialog.isShowing()) {
                activity.actionButton.setClickable(true);
                dialog.onBackPressed();
                dialog.dismiss();
            }
        } else if (view.getId() ==  R.id.popup_ok) {
            if (dialog != null && dialog.isShowing()) {
                activity.finishWithResult();
                dialog.onBackPressed();
                dialog.dismiss();
            }
        }
    }
}
