/*
 * Drives a background scan through ScanController and reacts to its callbacks. startBGScan resets
 * the retry count and, when no scan is running, scheduleScan destroys the current controller and
 * posts a ScanStarter two seconds later. Every post is tagged with mObject, so
 * removeCallbacksAndMessages(mObject) cancels only this instance's pending work. onScanItem
 * tallies items, and onScanEnd recounts viruses from the controller's apkInfos, stores a new scan
 * id and clears the newinstallapk pref. Then it either records the count and duration or opens
 * CloudMonitorVirusTip. The counters and controller are static and shared by all instances.
 */
package com.jallaren.antivirus.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.ApnStore;
import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.ProductUtil;
import com.jallaren.config.JallarenConfig;

import java.util.ArrayList;

public class BackgroundScanHandler implements ScanListener{
	
	/**
	 * mVirusNum is zeroed at the start of onScanEnd, so its final value comes from apkInfos rather
	 * than onScanItem.
	 */
	public static int mVirusNum = 0;
	public static int mScanCount = 0;
	public static int mScanSecond = 0;
	/**
	 * Static, so scheduleScan on any instance destroys whichever controller is current.
	 */
	public static ScanController mScanController;

	private Handler mHandler = null;
	private Thread mThread = null;

	public static int scanedNum;

	Context mContext;
	private Activity mActivity;

	private int mRetryNum = 0;

	/* Token for the messages posted to mHandler. */
    private Object mObject;
    
    private long mLocalScanStart = 0;
	private long mLocalScanEnd = 0;

	/**
	 * new Handler() binds to the calling thread's Looper, so both constructors must run on a
	 * thread that has one.
	 */
	public BackgroundScanHandler( Activity activity, Context context ){
		mActivity = activity;
		mContext = context;
		mObject = new Object();
		mHandler = new Handler();
	}
	
	public BackgroundScanHandler( Context context ){
		mContext = context;
		mObject = new Object();
		mHandler = new Handler();
	}

	@Override
	public void onScanBegin() {
		
	}

	@Override
	public void onScanPackage() {
		
	}

	@Override
	public void onScanFiles() {
		
	}

	@Override
	public void onScanCloud() {
		
	}

	@Override
	public void onScanItem(int type, String packageName, String programName,
			String virusName, boolean isVir, boolean isCloud) {
		if(isVir){
			mVirusNum++;
		}
		mScanCount++;	
	}

	@Override
	public void onScanErr( int err ){
		
	}
	
	/**
	 * Each call increments mRetryNum. Example after startBGScan sets it to 0: calls 1 to 3 each
	 * post a ScanStarter, and call 4 sees 4 > 3, resets to 0 and posts nothing.
	 */
	private void scheduleScan(){
        // Retry after two seconds, at most three times.
		mHandler.removeCallbacksAndMessages( mObject );
		mRetryNum++;
		
		if(mScanController != null){
			mScanController.destroy();
			mScanController = null;
		}
		
		if(mRetryNum > 3){
			mRetryNum = 0;
		}
		else{
			// postAtTime uses the uptime clock, so time in deep sleep does not count toward the
			// two seconds.
			mHandler.postAtTime( new ScanStarter( this ), mObject, 
	        		SystemClock.uptimeMillis() + 2000);
		}
    }
	
	/**
	 * Cancels pending posts, then creates and starts a controller only when no scan is running;
	 * otherwise it does nothing.
	 */
	final void startScan(){
		if (mThread != null) {
			try {
				mThread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(mObject);
		}
		
    	if(ScanController.getRunningCount() <= 0){
    		    mScanController = new ScanController( mContext );
    			mScanController.init();
    			// Scan callbacks are delivered through mHandler, on the thread that built this
    			// handler.
    			mScanController.setScanListener( this, mHandler);
    			mScanController.setScanType(ScanController.TYPE_BACKGROUND);
    			mScanController.start();
    			// Start time used by onScanEnd to compute mScanSecond.
    			mLocalScanStart = System.currentTimeMillis();
        }
    }

	@Override
	public void onScanCloudDone( int result ){
		// Only result 0 schedules a ServiceStarter, five seconds later, under the same token.
		if(result == 0){
			mHandler.postAtTime( new ServiceStarter( this ), mObject, SystemClock.uptimeMillis() + 5000);
		}
	}

	@Override
	public void onScanEnd(){
		BackgroundScanHandler.mVirusNum = 0;
		
		try{		
			if(mScanController != null){
				ArrayList apkInfos = mScanController.apkInfos;
				PackageManager pm = mContext.getPackageManager();
	                        if(apkInfos != null){
					for(int i=0; i<apkInfos.size(); i++){
						ApkInfo cai = (ApkInfo)apkInfos.get(i);
						String apkPackageName = cai.getPkgName();					
						if (cai.getSecurity() != null) {
							try {
								LogUtil.logDebug("BackgroundScanHandler","cai.getSecurity()="+cai.getSecurity());
								// A non-numeric security value throws NumberFormatException, which
								// the per-item catch absorbs, skipping just that item.
								int currentSecurId = Integer
								.parseInt(cai.getSecurity());
								// && binds tighter than ||: an item counts if it has a non-empty
								// virus name, or if its security id is 10.
								if(cai.getVirusName()!=null && cai.getVirusName().length()>0 || currentSecurId ==10 ){
									ResultItem ri = new ResultItem();
									ri.packageName = apkPackageName;
									ri.fullPath = cai.getInstallPath();
									ri.virusName = cai.getVirusName();
									
									// A package that is no longer installed throws here, so
									// mVirusNum is not incremented for it.
									CharSequence appName = pm.getApplicationInfo(apkPackageName, PackageManager.GET_ACTIVITIES).loadLabel(pm);
									String alertVirusAppName = mContext.getString(R.string.local_alert_virus_name, appName);	
									mVirusNum++;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// A new scan id is committed on every completed scan, infected or not.
				ApnStore ai = new ApnStore( mContext );
		        ai.setScanId(JallarenConfig.newScanId());
		        ai.commit();
				
				//reset config after scan is finished
				NQSPFManager.getInstance(mContext).jallarenPrefs.putString(NQSPFManager.EnumJallaRen.newinstallapk, "");
				if( mHandler == null ){
					mHandler = new Handler();
				}
				// Example: start 1000 ms, end 4500 ms gives 3 seconds by integer division;
				// mScanCount is copied but not reset.
				if(mVirusNum <= 0){// no virus
	                scanedNum = mScanCount;
		        	mLocalScanEnd = System.currentTimeMillis();
		        	mScanSecond = (int)((mLocalScanEnd - mLocalScanStart)/1000);
					if( mScanController != null ){
						mScanController.destroy();
						mScanController = null;
					}
				}
				else{// virus
					Intent it = new Intent(
							mContext,
							com.jallaren.antivirus.cloud.view.CloudMonitorVirusTip.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// setFlags replaces the flag added above, leaving NEW_TASK plus
					// EXCLUDE_FROM_RECENTS.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// Opened from the service's context (NEW_TASK), as MainService builds this
					// handler without an Activity.
					mContext.startActivity(it);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startBGScan() {
		mRetryNum = 0;
		// Uses == 0, while startScan checks <= 0.
		if(ScanController.getRunningCount() == 0){
			scheduleScan();
		}
	}

	/**
	 * Cancels pending posts but leaves any running controller alone.
	 */
	public void stopScan() {
		if (mThread != null) {
			try {
				mThread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(mObject);
		}
	}
	
	
	/**
	 * The saved list is newline-separated and deduplicated case-insensitively. Example: saved
	 * "a.apk" plus "B.apk" gives "a.apk\nB.apk", while adding "A.APK" changes nothing. From an
	 * empty saved string the result is "\n" + apkFile, and the blank first entry is skipped by the
	 * isEmpty check.
	 */
	public static void addBGScanApk(Context ctx, String apkFile){
		boolean isExist = false;
		String svApks = ProductUtil.loadBgScanApks(ctx);
		String[] apks = svApks.split("\n");
		if(apks.length > 0){
			for (String apk : apks) {
				if (!TextUtils.isEmpty(apk) && apk.equalsIgnoreCase(apkFile)) {
					isExist = true;
				}
			}
			if(!isExist){
				svApks = svApks + "\n" + apkFile;
				ProductUtil.saveBgScanApks(ctx, svApks);
			}
		}
		else{
			ProductUtil.saveBgScanApks(ctx, apkFile);
		}
	}
}
