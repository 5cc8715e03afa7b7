/*
 * Background thread fed through a shared list: producers add InstallTasks under the list's monitor
 * and must notify it, and the thread takes them in order. Each task either verifies and installs
 * the downloaded file or removes the download and its file. The outcome goes to the task's
 * callback on the handler's thread.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs queued InstallTasks one at a time and posts each result to the handler's thread. It starts
 * itself.
 */
public class InstallWorker extends Thread {
    public interface Callback {
        void onTaskDone(InstallTask task, boolean successful);
    }

    public final Context context;
    public final Handler handler;
    public final ArrayList<InstallTask> queue;
    /**
     * volatile so the loop sees a quit set from another thread; quit also interrupts to wake a
     * waiting thread.
     */
    public volatile boolean quit = false;

    public InstallWorker(Context context, Handler handler, ArrayList<InstallTask> queue, String name) {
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
        while (!quit) {
            final InstallTask task;
            synchronized (queue) {
                try {
                    while (queue.isEmpty()) {
                        queue.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting, as quit sends, ends the thread without running
                    // the remaining tasks.
                    return;
                }
                // The task is taken under the lock, but install or remove runs after the lock is
                // released, so producers can keep adding.
                task = queue.remove(0);
            }
            // Example: type 2 installs; type 3, or any other value such as 5, removes.
            final boolean successful = task.type == 2 ? install(task.downloadInfo) : remove(task.downloadInfo);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.callback.onTaskDone(task, successful);
                }
            });
        }
    }

    /**
     * The file must exist and, when the record has an md5, match it.
     */
    public boolean install(DownloadInfo info) {
        File file = new File(info.getPath());
        if (!file.exists())
            return false;
        // Example: a record md5 that differs from the file's computed md5 rejects the install; an
        // empty record md5 skips the check.
        if (!TextUtils.isEmpty(info.getMd5()) && !info.getMd5().equals(MarketUtils.computeMd5(info.getPath())))
            return false;
        return new ApkInstaller(context).install(file);
    }

    public boolean remove(DownloadInfo info) {
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(info.getDownloadId());
        File file = new File(info.getPath());
        if (file.exists())
            file.delete();
        // Always true, even when the file was already gone.
        return true;
    }
}
