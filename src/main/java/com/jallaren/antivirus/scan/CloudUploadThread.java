/*
 * Background thread that removes the stored scan results for a path, then uploads that path
 * through a CloudUploader and closes it; exceptions from the upload are caught, so the thread ends
 * without reporting them.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;

import com.jallaren.antivirus.cloud.transfer.CloudUploader;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;

final class CloudUploadThread extends Thread {

	final String path;
	final Context appContext;

	CloudUploadThread(String path, Context appContext) {
		this.path = path;
		this.appContext = appContext;
	}

	@Override
	public void run() {
		VirusResultStore.deleteByPackage(SWIManager.appContext, path);

		try {
			CloudUploader loader = new CloudUploader(appContext);
			loader.upload(path);
			loader.close();
		} catch (Exception e) {

		}

	}
}
