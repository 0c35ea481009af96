/*
 * Posted to the import thread's handler when the parser reports VCardNotSupportedException, it
 * shows the unsupported-content warning alert on the importing activity from that handler's
 * thread.
 */
package com.jallaren.antivirus.contact;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ShowImportWarningRunnable implements Runnable {
	final VCardImportThread owner;
    ShowImportWarningRunnable(VCardImportThread owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        ConfirmDialog.showAlert(owner.activity, R.string.backup_import_nonsupported_warning,
                R.string.attension, R.string.know);
    }
}
