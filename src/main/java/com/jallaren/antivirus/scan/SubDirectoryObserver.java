/*
 * Watches one directory and forwards each of its events to the shared DirectoryWatcher, joining
 * the directory path and the reported name with a slash.
 */
package com.jallaren.antivirus.scan;

import android.os.FileObserver;

class SubDirectoryObserver extends FileObserver {

	final DirectoryWatcher monitor;
	private String rootPath;

	public SubDirectoryObserver(DirectoryWatcher monitor, String rootPath, int eventMask) {
		super(rootPath, eventMask);
		this.monitor = monitor;
		this.rootPath = rootPath;
	}

	@Override
	public void onEvent(int event, String subFileOrDir) {
		monitor.onEvent(event, rootPath + "/" + subFileOrDir);
	}

	
}
