/*
 * Filename filter that accepts only directories, so listFiles returns just subfolders. As a side
 * effect it counts each non-directory entry into FileScanner.apkCount, or only .apk names when
 * FileScanner.scanApkOnly is set.
 */
package com.jallaren.antivirus.scan;

import java.io.File;
import java.io.FilenameFilter;

final class CountingFilter implements FilenameFilter {

	public boolean accept(File dir, String filename) {

		String path = dir.getAbsolutePath() + "/" + filename;

		File file = new File(path);
		if (file.isDirectory())
			return true;
		else if (FileScanner.scanApkOnly) {
			if (filename.toLowerCase().endsWith(".apk"))
				FileScanner.apkCount++;
		} else
			FileScanner.apkCount++;

		return false;
	}

}
