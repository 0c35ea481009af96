/*
 * Runs on the handler's thread to show export progress as "done/total" text, for example "3/10",
 * in the exporting thread's progress dialog.
 */
package com.jallaren.antivirus.contact;

class ExportProgressRunnable implements Runnable {
	final VCardExportThread owner;
    final int total;
    
    ExportProgressRunnable(VCardExportThread owner,int total) {
        this.owner = owner;
        this.total = total;
    }
    
    @Override
    public void run() {
        owner.progressDialog.getMessageView().setText(owner.processedCount + "/" + total);
    }
}
