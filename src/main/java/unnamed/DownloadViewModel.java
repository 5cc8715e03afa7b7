/*
 * Abstract view model that hides how download status is read and downloads are started; subclasses
 * supply both, keyed by package name.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * What the buttons need of a downloader: the system download status of a package, and a start.
 */
public abstract class DownloadViewModel extends ViewModel {
    public abstract int getStatus(String packageName);

    public abstract void startDownload(String url, String packageName, int versionCode);
}
