/*
 * Posted to the import thread's handler when the vCard file cannot be opened or read, it shows an
 * alert on the importing activity from that handler's thread.
 */
package com.jallaren.antivirus.contact;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

class ShowImportErrorRunnable implements Runnable {
	final VCardImportThread owner;
    ShowImportErrorRunnable(VCardImportThread owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        ConfirmDialog.showAlert(owner.activity, R.string.import_for_inputstream_getted_fail,
                R.string.attension, R.string.know);
    }
}
