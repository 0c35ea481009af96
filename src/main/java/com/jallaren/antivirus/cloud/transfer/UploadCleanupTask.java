/*
 * Runs on the SuspectUploader's handler to reset and drop its finished PkgReportUploader.
 */
package com.jallaren.antivirus.cloud.transfer;

class UploadCleanupTask implements Runnable {

	final SuspectUploader owner;
	UploadCleanupTask(SuspectUploader owner)
	{
		this.owner = owner;
	}
	@Override
	public void run() {
		if (owner.uploader != null) {
			owner.uploader.reset();
			owner.uploader = null;
		}
	}
}
