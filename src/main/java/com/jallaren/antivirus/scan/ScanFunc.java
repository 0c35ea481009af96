package com.jallaren.antivirus.scan;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.util.LogUtil;

public class ScanFunc {

	/**
	 * May be null; every native callback checks it before forwarding.
	 */
	ScanObserver mObserver = null;

	static {
		// Loaded in the static initializer so the native methods are bound before any of them is
		// called.
		AppHelper.loadNativeLibrary("libnetqinantivirus.so");
	}

	public static native float nativeVersion();

	public native int avEngineLoad(String path1, String path2, String path3,
			String path4, int mode);

	public native String avEngineCheckFile(String packageName, String path,
			String type, int mode);

	public native int avEngineGetCertInfo(String path);

	public native String avEngineGetCertHash(String path);

	public native int avEngineUpdateDB(String path);

	public native int avEngineMergeDB(String path1, String path2);

	public native int isAvEngineLoad(int mode);

	public native int avEngineSetTempDirInfo(int dirInfo, int dirPathLen);

	public native int avRefreshFileMap(int flag);

	public native int avEngineEnd(int mode);

	public native int avEngineSetPostfixString(String postfix);

	public ScanFunc(ScanObserver observer) {
		mObserver = observer;
	}

	/**
	 * callBack from Native to get Cert infomation.
	 * 
	 * @param certPath
	 *            Cert Hash
	 * @return 0 succes.
	 */
	public int GetCertInfo(String certPath) {
		// not use now.
		LogUtil.logDebug("ScanFunc", "certPath:" + certPath);
		// Always reports 0 (success) back to native code.
		return 0;
	}

	/**
	 * callBack from Native when a sub file is decompressed.
	 * 
	 * @param filePath
	 */
	public void HandleDecompressedSubFile(String filePath) {
		if (mObserver != null)
			mObserver.onDecompressedSubFile(filePath);
	}

	/**
	 * callBack from Native when a sub file is scanned.
	 * 
	 * @param filePath
	 */
	public void HandleScanSubFile(String filePath) {
		if (mObserver != null)
			mObserver.onScanSubFile(filePath);
	}

	/**
	 * callBack from native to update the db record count.
	 * 
	 * @param count
	 */
	public void HandleUpdateDBCount(int count) {
		if (mObserver != null)
			mObserver.onDbCountUpdate(count);
	}

	/**
	 * callBack from native to update the db progress.
	 * 
	 * @param total
	 * @param recived
	 * @param totalSize
	 */
	public void HandleUpdateDBProgress(int total, int recived, int totalSize) {
		if (mObserver != null)
			mObserver.onDbProgressUpdate(recived, total);
	}

	/**
	 * Replaces the observer; callbacks arriving after this reach the new one.
	 */
	public void setIScanFuncObserver(ScanObserver observer) {
		mObserver = observer;
	}

}
