/*
 * Walks a directory tree depth-first from a stack of paths, adding one SubDirectoryObserver per
 * directory to the watcher's shared list. Only after the whole tree has been listed does it start
 * every non-null observer.
 */
package com.jallaren.antivirus.scan;

import java.io.File;
import java.util.List;
import java.util.Stack;

class DirectoryWalkTask implements Runnable {

    final DirectoryWatcher monitor;
    final Stack dirStack;

    DirectoryWalkTask(DirectoryWatcher monitor, Stack dirStack) {
        this.monitor = monitor;
        this.dirStack = dirStack;
    }

    @Override
    public void run() {
        try {

            // Each popped directory pushes its child directories back onto the stack, so the loop
            // ends only once every reachable directory has been visited.
            while (!dirStack.isEmpty()) {
                String path = (String) dirStack.pop();
                if (path != null) {
                    monitor.watchers.add(new SubDirectoryObserver(monitor, path,
                            monitor.eventMask));
                    File[] files = (new File(path)).listFiles();
                    // listFiles returns null for a directory that cannot be read, and such a
                    // directory is skipped.
                    if (files != null) for (File subDir : files) {
                        if (subDir != null && subDir.isDirectory()
                                && !subDir.getName().equals(".") && !subDir.getName().equals("..")) {
                            String subDirPath = subDir.getPath();
                            if (subDirPath != null) {
                                dirStack.push(subDirPath);
                            }
                        }
                    }
                }
            }

            // Observers are started only after the walk finishes.
            for (SubDirectoryObserver observer : (List<SubDirectoryObserver>) monitor.watchers) {
                if (observer != null) {
                    observer.startWatching();
                }
            }

        } catch (Exception e) {
        }
    }
}
