/*
 * Walks directory trees for scanning and counting files. addPaths fills a queue of PendingFile
 * entries, then callers loop over hasNextFile and nextFile. Taking a directory entry pushes its
 * contents to the front of the queue, so the walk is depth-first, with a folder's files before its
 * subfolders. countFiles is a separate breadth-first count that needs no instance.
 */
package com.jallaren.antivirus.scan;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class FileScanner {

	static int apkCount;
	static boolean scanApkOnly;

	/**
	 * 临时存放扫描的文件列表 {Vector} pendingFiles
	 */
	private Vector pendingFiles = new Vector();

	
	FileScanner() {

	}

	static FilenameFilter fileCounter = new CountingFilter();

	/**
	 * count how many files there are in the given path.
	 * 
	 * @param path
	 * @param apkOnly
	 *            count only apk files
	 * @return the file count
	 */
	public static int countFiles(String path, boolean apkOnly) {

		File file = new File(path);
		LinkedList list = new LinkedList();
		list.add(file);
		int count = 0;

		try {
			while (!list.isEmpty()) {
				file = (File) list.remove(0);

				File[] files = file.listFiles();
				if (files == null)
					continue;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
						list.add(files[i]);
					else if (apkOnly) {
						if (files[i].getName().toLowerCase().endsWith(".apk"))
							count++;
					} else
						count++;
				}

			}

		} catch (OutOfMemoryError e) {

			// On OutOfMemoryError the walk goes on from the directories still queued, listing only
			// subfolders through CountingFilter, which tallies files into apkCount as a side
			// effect; the result is that tally.
			apkCount = 0;
			scanApkOnly = apkOnly;
			while (!list.isEmpty()) {
				file = (File) list.remove(0);
				File[] files = file.listFiles(fileCounter);
				if (files == null)
					continue;
				for (int i = 0; i < files.length; i++) {
					list.add(files[i]);
				}

			}
			count = apkCount;
		}

		return count;

	}

	private void enqueueSubDirectory(PendingFile pd) {
		// Files go in at the front and advance pos, while subfolders go in just after the files
		// added so far. For entries f1, d1, f2, d2 the queue front becomes f2, f1, d2, d1, ahead
		// of any older entries.
		int pos = 0;

		try {
			File file = new File(pd.path);
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						String filepath = files[i].getAbsolutePath();
						PendingFile pf = new PendingFile(filepath, false,
								pd.depth + 1);
						pendingFiles.insertElementAt(pf, 0);
						pos++;
					} else if (files[i].isDirectory()) {
						String filepath = files[i].getAbsolutePath();
						PendingFile pf = new PendingFile(filepath, true,
								pd.depth + 1);
						pendingFiles.insertElementAt(pf, pos);
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 默认加载文件信息
	private void loadDirectory(String path, boolean clear) {
		// Only the first path given to addPaths clears the queue; later roots are added in front
		// of the entries already queued.
		if (clear) {
			pendingFiles.removeAllElements();
		}
		try {
			File rootFile = new File(path);
			File[] rootFiles = rootFile.listFiles();

			if (rootFiles != null) {

				for (int i = 0; i < rootFiles.length; i++) {
					if (rootFiles[i].isDirectory()) {
						String fPath = rootFiles[i].getAbsolutePath();
						PendingFile pd = new PendingFile(fPath, true, 0);
						// A top-level folder is expanded at once rather than queued, so it is
						// never returned itself; its children get depth 1.
						enqueueSubDirectory(pd);
					} else {
						String fPath = rootFiles[i].getAbsolutePath();
						PendingFile pd = new PendingFile(fPath, false, 0);
						pendingFiles.insertElementAt(pd, 0);

					}
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	

	/***
	 * 
	 * call back whena folder is fully enqueued.
	 * 
	 * 
	 */
	public void onDirectoryDone() {

	}

	

	/**
	 * 
	 * @param paths path list
	 */
	public void addPaths(ArrayList paths) {

		if (paths != null) {
			boolean first = true;
			for (int i = 0; i < paths.size(); i++) {
				loadDirectory((String) paths.get(i), first);
				if (first) {
					first = false;
				}
			}

		}

	}

	
	public  PendingFile   nextFile(){
		PendingFile file=null;
	
		if (pendingFiles.size()!=0){
			
			file=(PendingFile)pendingFiles.elementAt(0);
			pendingFiles.remove(0);
			// Directory entries are returned too, after their contents are queued; onDirectoryDone
			// is an empty hook here. Returns null when the queue is empty.
			if (file.isDirectory){
				enqueueSubDirectory(file);
				onDirectoryDone();
			}

		}
		
		
		return file;

	}
	


   public boolean hasNextFile(){
	   return !pendingFiles.isEmpty();

   }

	

}
