/*
 * Bundles one install-queue request: the action type, the download it acts on and the callback
 * that receives the result.
 */
package unnamed;

import android.content.Context;

/**
 * Type 2 installs the downloaded file; type 3 removes the download and its file.
 */
public class InstallTask {
    /**
     * InstallWorker installs only for 2 and removes for any other value.
     */
    public int type;
    public DownloadInfo downloadInfo;
    public InstallWorker.Callback callback;

    public InstallTask(Context context, int type, DownloadInfo downloadInfo, InstallWorker.Callback callback) {
        this.type = type;
        this.downloadInfo = downloadInfo;
        this.callback = callback;
    }
}
