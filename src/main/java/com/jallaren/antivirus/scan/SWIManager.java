/*
 * Watches for new and removed apps and for files landing in download and Bluetooth folders.
 * registerWatchers registers one SWIReceiver for package broadcasts and starts a DirectoryWatcher
 * per watch path. unregisterWatchers undoes both, so it needs a prior registerWatchers on the same
 * instance. The receiver forwards added and removed packages to MainService as commands 7 and 8.
 * handlePackageAdded notifies, scans the package locally, and then shows MonitorVirusTip or a
 * secure-install notification. appContext and localVirusItem are static and shared across
 * instances.
 */
package com.jallaren.antivirus.scan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.notification.NotificationUtil;
import com.jallaren.antivirus.protection.ProtectionDataManager;
import com.jallaren.antivirus.scan.ui.MonitorVirusTip;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.notification.NotificationHelper;

import java.io.File;
import java.io.IOException;

public class SWIManager{
	/**
	 * Overwritten by each constructor and handed to every DirectoryWatcher.
	 */
	static Context appContext;

	private SWIReceiver packageReceiver;

	/**
	 * Sized to the seven watchPaths entries; adding a path without enlarging this array causes
	 * ArrayIndexOutOfBoundsException.
	 */
	private DirectoryWatcher[] fileObservers = new DirectoryWatcher[7];
	private String[] watchPaths;

	private ContextWrapper contextWrapper;

	/**
	 * Holds the result of the latest isLocalVirus call, which handlePackageAdded reads right
	 * afterwards.
	 */
	private static VirusItem localVirusItem;

	public SWIManager(ContextWrapper pc, Context ac) {
		contextWrapper = pc;
		appContext = ac;
	}

	/**
	 * NEW_TASK is needed because ctx may be a service context. The packageName argument only
	 * appears in the log, and virusCount is fixed at 1.
	 */
	public static void showVirusDialog(Context ctx,VirusItem i,String packageName){
		Intent intent1 = new Intent( ctx, MonitorVirusTip.class );
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
				Intent.FLAG_ACTIVITY_CLEAR_TOP |  
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent1.putExtra("fileName", i.fileName);
		intent1.putExtra("fullPath", i.fullPath);
		intent1.putExtra("virusName", i.virusName);
		intent1.putExtra("type", i.type);
		intent1.putExtra("programName", i.programName);
		intent1.putExtra("desc", i.desc);
		intent1.putExtra("category", i.category);
		intent1.putExtra("packageName",i.packageName);
		intent1.putExtra("virusCount", 1);		
		LogUtil.logDebug("test", "showVirusDialog:"+packageName+"--"+i.packageName);
		ctx.startActivity( intent1 );
	}

	public static void handlePackageAdded(Context context, String addedPackage){
		//show notification
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			// If the package cannot be found, ai stays null and the raw package name is used as
			// the label.
			ai = pm.getApplicationInfo(addedPackage, PackageManager.GET_META_DATA);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String appName = addedPackage;
		if(ai!=null){
			appName = ai.loadLabel(pm).toString();
		}

		String newAppNotification = context.getString(R.string.notify_new_app_installed, appName);
		NotificationUtil.showNotification( context, newAppNotification );
		
		//check the new app against the local engine
 		if( isLocalVirus(context, addedPackage)){
 		    MainService.realTimeViruses.add(localVirusItem);
 		    LogUtil.logError("test","isLocalVirus add:"+localVirusItem.packageName);
 			showVirusDialog(context,localVirusItem,addedPackage);
 		}
 		else{
 		    String title = context.getString(R.string.notify_install_secure_title, appName);
 		    postInstallNotification( context, title, addedPackage );
 		}
 		
 		// Runs in both branches, with flag 1, whereas startPackageScan uses 0.
 		ProtectionDataManager.deleteItem( context, addedPackage, 1 );
	}
	
	/**
	 * Tapping the notification sends command 6 with the package name to MainService. Request code
	 * 0 with FLAG_UPDATE_CURRENT means each post updates the same PendingIntent's extras, and
	 * notification id 3 replaces the previous one.
	 */
	private static void postInstallNotification( Context context, String message, String packageName ){
	    Notification notification=  new Notification(
	            R.drawable.nq_app_antivirus_notify_icon,               // status icon bar
	            message, // status bar prompting
	            System.currentTimeMillis()                          // notification generation time
	            );
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    Intent intent = MainService.createCommandIntent( context, 6 );
	    intent.putExtra( "packageName", packageName );
	    PendingIntent pendingIntent = PendingIntent.getService(context, 0, 
	    		intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    String title = context.getString( R.string.app_name);
	    notification.setLatestEventInfo(context, title, message, pendingIntent);
	    NotificationHelper.postNotification(context, notification, 3);
	}

	public static void startPackageScan(Context context, String addedPackage){
			//delete apk info
		ProtectionDataManager.deleteItem( context, addedPackage, 0 );
		(new CloudUploadThread(addedPackage,context)).start();
	}
	
	/**
	 * Returns true only when no scan is running and scanPackage finds something; when a scan is
	 * running, localVirusItem is left unchanged.
	 */
	private static boolean isLocalVirus(Context context, String addedPackage ){
		boolean ret = false;
		if(ScanController.getRunningCount() == 0 ){
			ScanController sc = new ScanController( context );
			localVirusItem = sc.scanPackage( addedPackage );
			if( localVirusItem != null ){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Canonical paths resolve ".." and symlinks, and the appended separator rejects the directory
	 * itself and prefix siblings. Example: base /data/app/files rejects /data/app/files2/x and
	 * /data/app/files/../x. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void registerWatchers() {
		packageReceiver = new SWIReceiver();
		IntentFilter addedFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		addedFilter.addDataScheme("package");
		// Maximum priority puts this receiver first for ordered delivery of the broadcast.
		addedFilter.setPriority(Integer.MAX_VALUE);
		IntentFilter replacedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		replacedFilter.addDataScheme("package");
		replacedFilter.setPriority(Integer.MAX_VALUE);

		IntentFilter removedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		removedFilter.addDataScheme("package");
		removedFilter.setPriority(Integer.MAX_VALUE);
		
		IntentFilter changedFilter = new IntentFilter("android.intent.action.ACTION_PACKAGE_CHANGED");
		changedFilter.addDataScheme("package");
		changedFilter.setPriority(Integer.MAX_VALUE);

		// One receiver instance serves all four filters, so a single unregisterReceiver removes it
		// from each.
		contextWrapper.registerReceiver(packageReceiver, addedFilter);
		contextWrapper.registerReceiver(packageReceiver, replacedFilter);
		contextWrapper.registerReceiver(packageReceiver, removedFilter);
		contextWrapper.registerReceiver(packageReceiver, changedFilter);

		watchPaths = new String[]{
				ScanCommon.downloadDir, 
				ScanCommon.downloadDirAlt,
				ScanCommon.bluetoothDir, 
				ScanCommon.downloadsBluetoothDir, 
				"/mnt/emmc/downloads/bluetooth",
				ScanCommon.bluetoothDirAlt, 
				ScanCommon.ucDownloadsDir};
		for(int i = 0; i < watchPaths.length; i++){
			LogUtil.logError("test","path="+watchPaths[i]);
			fileObservers[i] = new DirectoryWatcher(watchPaths[i], appContext);
			fileObservers[i].startWatching();
		}
	}

	/**
	 * Any exception, such as from a receiver that was never registered, is printed and swallowed;
	 * if unregisterReceiver throws, none of the watchers are stopped.
	 */
	public void unregisterWatchers() {
	    try{
    		contextWrapper.unregisterReceiver(packageReceiver);
    		for(int i = 0; i < watchPaths.length; i++){
    			fileObservers[i].stopWatching();
    		}
	    }
          catch(Exception e){
	        e.printStackTrace();
	    }
	}

	public static class SWIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// No package events are forwarded while the first page should still be shown.
			if(AppHelper.shouldShowFirstPage(context))
				return;
			
			// For package: URIs the scheme-specific part is the package name.
			String dataPath = intent.getData().getSchemeSpecificPart();
			if(dataPath == null || dataPath.length() == 0 || dataPath.equalsIgnoreCase(context.getPackageName())){
				//if it is self's package, or it' has none, then ignore.
				return;
			}
			
			Intent broadIntent = new Intent();
			broadIntent.setClass(context, MainService.class);
			broadIntent.putExtra("packageName",dataPath);
			LogUtil.logDebug( "SWIManager", "install app packageName : " + dataPath );

			// Replaced and changed broadcasts reach this point but start no service; only added
			// (7) and removed (8) do.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				broadIntent.putExtra("command", 7);
				context.startService(broadIntent);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				File filesDir = context.getFilesDir();
				// Deletes a file named after the removed package from the files directory, and
				// only when its resolved path stays inside that directory.
				File file = new File(filesDir.getAbsolutePath() + "/" + dataPath);
				if (isInsideDir(filesDir, file)) {
					file.delete();
				}
				broadIntent.putExtra("command", 8);
				context.startService(broadIntent);
			}
		}

	}
}
