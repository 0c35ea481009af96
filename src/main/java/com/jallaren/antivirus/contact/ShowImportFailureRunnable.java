/*
 * Posted to the import thread's handler when parsing ends in a VCardException, it shows the
 * import-failed alert on the importing activity from that handler's thread.
 */
package com.jallaren.antivirus.contact;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ShowImportFailureRunnable implements Runnable {
	final VCardImportThread owner;
    ShowImportFailureRunnable(VCardImportThread owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        ConfirmDialog.showAlert(owner.activity, R.string.backup_import_fail,
                R.string.attension, R.string.know);
    }
}
