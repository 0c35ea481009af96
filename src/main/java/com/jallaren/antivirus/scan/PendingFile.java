package com.jallaren.antivirus.scan;

/**
 * This class is for recording filename and file attribute when scanning local
 * files.
 * 
 */
class PendingFile {
	public boolean isDirectory;
	public String path;
	/**
	 * 0 for entries directly under a root path, one more for each level below.
	 */
	public int depth;

	PendingFile(String fPath, boolean isDir, int depth) {
		this.isDirectory = isDir;
		this.path = fPath;
		this.depth = depth;

	}
}
