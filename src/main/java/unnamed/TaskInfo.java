/*
 * Groups one download task's id, its per-file state keyed by string, and the callback to notify.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TaskInfo {
    int taskId;
    /**
     * Maps each key to a FileInfo whose status, size, progress and download id track one file of
     * the task.
     */
    HashMap<String, FileInfo> fileInfos;
    DownloadWorker.Callback callback;

    public TaskInfo(Context context,
                     int taskId,
                     HashMap<String, TaskInfo.FileInfo> fileInfos,
                     DownloadWorker.Callback callback) {
        new WeakReference<>(context);
        this.taskId = taskId;
        this.fileInfos = fileInfos;
        this.callback = callback;
    }

    static class FileInfo {
        int status;
        String path;
        long size;
        int progress;
        long downloadId;
        String packageName;
    }
}
