package com.jallaren.antivirus.scan;

/**
 ** 病毒扫描回调的方法接口.
 * 
 */
public interface ScanObserver {

	/**
	 * onDbCountUpdate.
	 * @param count int
	 */
	void onDbCountUpdate(int count);

	/**
	 * onDbProgressUpdate.
	 * @param done int
	 * @param total int
	 */
	void onDbProgressUpdate(int done, int total);

	/**
	 * onScanSubFile.
	 * @param path String
	 */
	void onScanSubFile(String path);

	/**
	 * onDecompressedSubFile.
	 * @param path String
	 */
	void onDecompressedSubFile(String path);

}
