/*
 * Handles clicks for the restore helper by view id. For btn_cancle it closes the helper's dialog
 * and shows the contacts_no_application text as a short toast at the bottom, raised 100 px. Clicks
 * on btn_setting or any other view return without doing anything.
 */
package com.jallaren.antivirus.contact.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jallaren.antivirus.R;

class ViewClickListener implements View.OnClickListener {

    final ContactCloudRestoreHelper helper;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancle) {
            helper.dismissDialog();
            String str = helper.context.getString(R.string.contacts_no_application);
            Toast toast = Toast.makeText(helper.context, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
            toast.show();
        } else {
            if (view.getId() == R.id.btn_setting) {
                return;
            } else {
                return;
            }
        }
    }

    ViewClickListener(ContactCloudRestoreHelper contactcloudrestorehelper) {
        this.helper = contactcloudrestorehelper;
    }
}
