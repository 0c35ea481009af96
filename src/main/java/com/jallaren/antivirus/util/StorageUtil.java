/*
 * Lists the canonical paths of writable entries directly under /mnt. Only when none is found and
 * external storage is mounted does it fall back to the external storage directory, so the result
 * may be empty.
 */
package com.jallaren.antivirus.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StorageUtil {

	public static ArrayList findWritableStorages() {
		ArrayList storages = new ArrayList();

		File mnt = new File("/mnt");

		if (mnt.exists()) {
			// listFiles returns null when /mnt cannot be listed, which leaves the list empty.
			File[] children = mnt.listFiles();

			if (children != null) {
				for (File f : children) {
					if (StorageUtil.isWritable(f)) {
						try {
							// The canonical path resolves links; two entries that lead to the same
							// place are both added.
							storages.add(f.getCanonicalPath());
						} catch (IOException e) {
							// skip entries whose path cannot be resolved
						}
					}
				}
			}
		}

		if ((storages.size() == 0) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				String defStorageDir = Environment.getExternalStorageDirectory().getCanonicalPath();

				if (!storages.contains(defStorageDir)) {
					storages.add(defStorageDir);
				}
			} catch (IOException e) {
				// path cannot be resolved, nothing to add
			}
		}

		return storages;
	}

	public static boolean isWritable(File f) {
		// A null, missing or read-only file counts as not writable.
		return (f != null) && f.exists() && f.canWrite();
	}
}
