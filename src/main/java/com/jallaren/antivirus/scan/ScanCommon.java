/*
 * Shared static helpers for the scan feature. It holds external storage folder paths resolved once
 * when the class loads. Its small actions query a package's APK size, ask the system to uninstall
 * a package and record when the virus database was updated. Others open the scan result screen,
 * start a background file task and delete a file.
 */
package com.jallaren.antivirus.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jallaren.antivirus.scan.ui.ScanResultActivity;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScanCommon {

	/**
	 * Read from Environment when ScanCommon is first loaded, so every path below reflects the
	 * storage location at that moment only.
	 */
	public static final String externalStorageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String downloadDir = externalStorageDir + "/download";

	public static final String downloadDirAlt = externalStorageDir
			+ "/Download";

	public static final String bluetoothDir = externalStorageDir + "/bluetooth";

	public static final String downloadsBluetoothDir = externalStorageDir
			+ "/downloads/bluetooth";
	public static final String bluetoothDirAlt = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/bluetooth";

	public static final String ucDownloadsDir = externalStorageDir
			+ "/ucdownloads";

	/**
	 * 获取指定程序大小 
	 */
	public static long getPackageSize(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		PackageInfo packageInfo;
		long size = 0;
		try {
			// The size is the length of the package's public APK file; an unknown package name
			// leaves it at 0.
			packageInfo = pm.getPackageInfo(packageName, 0);
			String sourceDir = packageInfo.applicationInfo.publicSourceDir;
			size = new File(sourceDir).length();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 删除指定程序
	 * @param type 为0时不执行删除
	 * @param pkgname 包名
	 * @param context
	 * @param activity
	 */
	public static void uninstallPackage(int type,String pkgname, Context context, Activity activity) {
		
		
		// type 为 0 时不执行删除
		if (type==0)
		{
			return;
		}
			
			

		
		
		PackageManager pkgManager = context.getPackageManager();
		
		// Returns quietly when the package is not installed, so no delete prompt is shown for it.
		try {
			pkgManager.getApplicationInfo(pkgname,
					PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return;  // 不存在该应用则直接结束
		}

		try {
			Uri packageUri = Uri.fromParts("package", pkgname, null);
			// The system delete prompt is started from the given activity with a package: URI, and
			// the user confirms the removal there.
			Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);

			deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			activity.startActivity(deleteIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 	默认弹出提示信息
	 * @param pkgname 包名
	 * @param context
	 * @param activity
	 */
	public static void uninstallPackage(String pkgname, Context context, Activity activity) {
		// 0xffffffff is -1 as an int, which is non-zero, so this overload always gets past the
		// type check.
		uninstallPackage(0xffffffff, pkgname, context, activity);
	}
	/**
	 * Save update virus db time
	 */
	public static void saveVirusDbUpdateTime(Context context) {
		Calendar cal = Calendar.getInstance();
		// Stores the current local time, to the minute, under virusDBUpdateTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.format(cal.getTime());
		IMConfigStore.putString(context, EnumIMConfig.virusDBUpdateTime,
				sdf.format(cal.getTime()));
	}

	public static void startScanResultActivity(Context context, Activity cur) {

		Intent resultIntent = new Intent(context, ScanResultActivity.class);
		resultIntent.putExtra("from", 3);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cur.startActivity(resultIntent);
	}
	
	public static void startBackgroundTask(String file){
		// BackgroundFileTask runs on a new thread, so this returns at once without waiting for it.
		Thread task=	new Thread(new BackgroundFileTask(file));
		task.start();
		
	}		

	public static boolean deleteFile(String path, Context context) {
		boolean flag = false;
		

		try {
			// Returns the delete result only for an existing file; a null or empty path, a missing
			// file or any exception gives false.
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists())
					return file.delete();
			}

		} catch (Exception e) {
		}

		return flag;
	}
	
	public static boolean isUpgradeRequired(Context context) {
		return false;
	}

	
   
	
}
