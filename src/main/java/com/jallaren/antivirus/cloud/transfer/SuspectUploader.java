/*
 * Starts an upload of the suspect packages listed in the info file, using the URL from
 * ProductUtil. It reuses one PkgReportUploader and, on completion, posts an UploadCleanupTask to
 * the given handler to release it.
 */
package com.jallaren.antivirus.cloud.transfer;

import android.content.Context;
import android.os.Handler;

import com.jallaren.antivirus.cloud.CloudConfig;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.ProductUtil;

public class SuspectUploader implements ReportCallback {

	PkgReportUploader uploader=null;
	private Context context=null;
	private Handler handler=null;
	public SuspectUploader(Context c,Handler h)
	{
		context=c;
		handler=h;
	}
	public void uploadSuspects()
	{
		String uploadUrl=ProductUtil.getValue(context, EnumJallaRen.upload_suspect_2_server_url);
		// With no configured URL, nothing is uploaded and the callback never fires.
		if(uploadUrl==null||uploadUrl.trim().length()==0)
			return;
		String report_url = null;
		try
		{	
			if (uploader == null)
			{
				uploader = new PkgReportUploader(context, this);
			}
			// Resetting first cancels any transfer still running from an earlier call.
			uploader.reset();
			LogUtil.logDebug("pkgReport", "mFileUploader.startUploadFile");
			
			report_url = PkgReportUploader.buildReportUrl(uploadUrl, context, CloudConfig.reportType,CloudConfig.isCracked);
			// Passing null makes the uploader read its queue from the info file rather than a
			// single package.
			uploader.startUpload(report_url, null);

		} catch (Exception e)
		{
			// Covers the exception startUpload rethrows; the uploader is dropped so the next call
			// builds a new one.
			if(uploader!=null)
			{
				uploader.reset();
				uploader=null;
			}
		}

	}

	@Override
	public void onUploadCompleted(boolean result) {
		LogUtil.logDebug("pkgReport", "onUploadCompleted == " + result);
		// release the uploader on the handler's thread
		handler.post(new UploadCleanupTask(this));
	}

	@Override
	public void onUploadProgress(long size) {
		
	}
	
	
}
