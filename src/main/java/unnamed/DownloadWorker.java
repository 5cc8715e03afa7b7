/*
 * Background thread that drains a list shared with its producers, who add TaskInfos under the
 * list's monitor and must notify it, or the thread keeps waiting. For every file of a task it
 * queries DownloadManager by id and writes a progress value into that file's info. It then hands
 * the whole task to the task's callback on the handler's thread. Progress is 100 for a finished
 * file, 2000 for a failed or unknown one, and otherwise a percentage capped at 99.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Takes queued TaskInfos one at a time, reads each file's progress from DownloadManager, and posts
 * the task back to the handler's thread. It starts itself.
 */
public class DownloadWorker extends Thread {
    public interface Callback {
        void onTaskDone(TaskInfo task, boolean successful);
    }

    public final Context context;
    public final Handler handler;
    public final ArrayList<TaskInfo> queue;
    /**
     * volatile so the loop sees a quit set from another thread; quit also interrupts, which wakes
     * a thread blocked in wait.
     */
    public volatile boolean quit = false;

    public DownloadWorker(Context context, Handler handler, ArrayList<TaskInfo> queue, String name) {
        super(name);
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.queue = queue;
        start();
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        while (!quit) {
            final TaskInfo task;
            synchronized (queue) {
                try {
                    // The wait sits in a loop, so a wakeup that finds the list still empty simply
                    // waits again.
                    while (queue.isEmpty()) {
                        queue.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting, as quit sends, ends the thread; tasks still in
                    // the list are not processed.
                    return;
                }
                // The task is taken while holding the lock, but the DownloadManager queries below
                // run after it is released, so producers are not blocked meanwhile.
                task = queue.remove(0);
            }
            for (TaskInfo.FileInfo info : task.fileInfos.values()) {
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(info.downloadId));
                // No row for the id is treated like a failure and marked 2000.
                if (cursor == null || !cursor.moveToFirst()) {
                    info.progress = 2000;
                } else {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Example: 450 of 1000 bytes while running gives 45; an unknown total of -1
                    // gives 0.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        info.progress = 100;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        info.progress = 2000;
                    } else {
                        // Capped at 99, so an unfinished file never reaches the installer.
                        info.progress = total <= 0 ? 0 : (int) Math.min(99, bytes * 100 / total);
                    }
                }
                if (cursor != null)
                    cursor.close();
            }
            // The callback runs on the handler's thread, not this one; successful is always true
            // here, and the per-file progress values carry the outcome.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.callback.onTaskDone(task, true);
                }
            });
        }
    }
}
