/*
 * Forwards each removed download unchanged to DocumentFiles.runTask, which does the work.
 */
package task;

import util.storage.DocumentFiles;

/** Reacts to downloads leaving TaskManager: a removed download's file is deleted. */
public class TaskListener {

    public void onTaskRemoved(DownloadTask task) {
        DocumentFiles.runTask(task);
    }
}
