/*
 * Builds the file paths of the virus database, kept in a virusdb folder under the app's private
 * files folder, and seeds that folder from the app's raw resources. initVirusDb creates the folder
 * and copies each bundled database that is missing or older than the built-in version string. It
 * then records that version in preferences. The path getters only build strings; of them, only
 * getTempZipDir creates anything.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;

import com.jallaren.antivirus.R;
import com.jallaren.util.FileUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;

import java.io.File;
import java.io.IOException;

/**
 * 病毒库特征码文档路径与初始化生成类.
 * 
 */
public class VirusDbPaths {

	/**
	 * 生成更新文件的路径.
	 * 
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getUpdateFilePath(Context context) {
		return context.getFilesDir() + "/virusdb/update.dat";
	}

	/**
	 * 白名单路径.
	 * 
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getWhitelistPath(Context context) {

		return context.getFilesDir() + "/virusdb/nqwhitelist.db";
	}

	/**
	 * 返回病毒库文件名.
	 * 
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getVirusDbPaths(Context context) {

		StringBuffer virusDbBuffer = new StringBuffer();
		// Entries are joined only by the '*' that ends each one except the last. This gives
		// files/virusdb/nqvirus.db*files/virusdb/mnqvirus.db*...*files/virusdb/nqwhitelist.db,
		// with the full files path in each.
		virusDbBuffer.append(
				context.getFilesDir() + "/virusdb/nqvirus.db*")
				.append(context.getFilesDir() + "/virusdb/mnqvirus.db*")
				.append(context.getFilesDir() + "/virusdb/extra.db*")
				.append(context.getFilesDir() + "/virusdb/cfg.db*")
				.append(context.getFilesDir() + "/virusdb/nqwhitelist.db");

		return virusDbBuffer.toString();
	}

	/**
	 * 返回Android相关的病毒库文件名.
	 * 
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getAndroidVirusDbPaths(Context context) {
		StringBuffer androidVirusDbBuffer = new StringBuffer();
		// Same format as getVirusDbPaths, with two entries; the second has no trailing '*'.
		androidVirusDbBuffer.append(
				context.getFilesDir() + "/virusdb/nqandroidvirus.db*").append(
				context.getFilesDir() + "/virusdb/extra.db");

		return androidVirusDbBuffer.toString();
	}

	/**
	 * 返回临时 zip 目录，不存在则创建.
	 * 
	 * @param context
	 *            Context
	 * @return String
	 */
	public static String getTempZipDir(Context context) {

		File file = new File(context.getFilesDir() + "/virusdb/tmpzip/");
		// mkdir makes only the last folder, so this needs virusdb to exist already, as initVirusDb
		// ensures; the path is returned whether or not creation worked.
		if (!file.exists()) {
			file.mkdir();
		}

		return file.getAbsolutePath();
	}

	/**
	 * 初始化病毒库.
	 * 
	 * @param context
	 *            Context
	 * @throws IOException
	 *             IOException
	 */
	public static void initVirusDb(Context context) throws IOException {

		File fileDir = new File(context.getFilesDir() + "/virusdb");

		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		NQSPFManager mNQSPFManager = NQSPFManager.getInstance(context);
		// The empty default makes a first run compare as older than any bundled version.
		String preRes = mNQSPFManager.imConfigPrefs.getString(EnumIMConfig.virusDBVer,
				"");

		File dbFile = null;
		String res = "";

		StringBuilder path = new StringBuilder().append(fileDir
				.getAbsolutePath());
		path.append(File.separator);

		res = path.toString();

		/** nqvirus.db **/
		path.append("nqvirus.db");
		dbFile = new File(path.toString());
		// compareTo is lexicographic, so an empty stored value sorts lower and the file is copied,
		// while an equal stored version restores only a missing file. The same check repeats for
		// each of the six files below. It orders versions numerically only while both strings are
		// digits of equal length.
		if (!dbFile.exists()
				|| "2015050701".compareTo(preRes) > 0) {
			FileUtil.copyRawResource(context, R.raw.nqvirus, dbFile);
		}

		/** extra.db **/
		path = new StringBuilder().append(res);
		path.append("extra.db");
		dbFile = new File(path.toString());
		if (!dbFile.exists()
				|| "2015050701".compareTo(preRes) > 0) {
			FileUtil.copyRawResource(context, R.raw.extra, dbFile);
		}

		/** cfg.db **/
		path = new StringBuilder().append(res);
		path.append("cfg.db");
		dbFile = new File(path.toString());
		if (!dbFile.exists()
				|| "2015050701".compareTo(preRes) > 0) {
			FileUtil.copyRawResource(context, R.raw.cfg, dbFile);
		}

		/** nqandroidvirus.db **/
		path = new StringBuilder().append(res);
		path.append("nqandroidvirus.db");
		dbFile = new File(path.toString());
		if (!dbFile.exists()
				|| "2015050701".compareTo(preRes) > 0) {
			FileUtil.copyRawResource(context, R.raw.nqandroidvirus, dbFile);
		}

		/** mnqvirus.db **/
		path = new StringBuilder().append(res);
		path.append("mnqvirus.db");
		dbFile = new File(path.toString());
		if (!dbFile.exists()
				|| "2015050701".compareTo(preRes) > 0) {
			FileUtil.copyRawResource(context, R.raw.mnqvirus, dbFile);
		}

		/** nqwhitelist.db **/
		path = new StringBuilder().append(res);
		path.append("nqwhitelist.db");
		dbFile = new File(path.toString());
		if (!dbFile.exists()
				|| "2015050701".compareTo(preRes) > 0) {
			FileUtil.copyRawResource(context, R.raw.nqwhitelist, dbFile);
		}

		// The version is saved only after all six copies succeed; if one throws IOException, the
		// next call still compares against the old value and copies again.
		if ("2015050701".compareTo(preRes) > 0) {
		
			mNQSPFManager.imConfigPrefs.putString(EnumIMConfig.virusDBVer,
					"2015050701");

		}
	}

}
