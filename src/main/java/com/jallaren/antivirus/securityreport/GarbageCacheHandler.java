/*
 * Runs on the cleaning HandlerThread and moves the cache report along. A scan-finished message
 * records the size and shows the result; a clean-finished message marks the report optimized and
 * finishes it.
 */
package com.jallaren.antivirus.securityreport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallaren.antivirus.util.LogUtil;

import java.lang.ref.WeakReference;

class GarbageCacheHandler extends Handler {

	WeakReference<?> reportRef = null;
	final GarbageCacheReport owner;

	GarbageCacheHandler(GarbageCacheReport garbageCacheReport, Looper looper,
			GarbageCacheReport reference) {
		super(looper);
		this.owner = garbageCacheReport;
		// The report is held weakly, so queued messages do not keep it reachable.
		reportRef = new WeakReference(reference);

	}

	@Override
	public void handleMessage(Message msg) {
		GarbageCacheReport reference = (GarbageCacheReport) reportRef.get();

		// 3: scan finished with the size in obj (a Long), 4: cleaning finished
		if (msg.what == 3 && !reference.cleanDone) {
			// Set before the result is shown, so a repeated message 3 is ignored until startCheck
			// resets the flag.
			reference.cleanDone = true;
			reference.cleanSize = ((Long) msg.obj).longValue();
			LogUtil.logDebug("GarbageCacheReport", "GarbageCacheReport size : " + owner.cleanSize );
			if (!SecurityReportManager.getInstance().isFinished()) {
				reference.setLevel(owner.getLevel());
				reference.showResult();
			}
		} else if (msg.what == 4) {
			reference.setLevel(SecurityReportIntface.Report_result_level.OPTIMIZED);
			reference.finishReport();
		}

	}

}
