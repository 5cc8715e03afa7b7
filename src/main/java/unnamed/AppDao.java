/*
 * Every method returns its result directly, so calls block the calling thread. Apps and downloads
 * are looked up by package name, and popular and other apps can be cleared separately or together.
 */
package unnamed;

import java.util.List;

/**
 * Reads and writes the apps2 and download tables; AppDaoImpl is the implementation.
 */
public interface AppDao {
    void insertDownload(DownloadInfo download);

    long[] insertApps(List<AppItem> apps);

    void deleteAllApps();

    void deletePopularApps();

    void deleteOtherApps();

    void deleteDownloadByPackage(String appPackage);

    List<AppItem> getAllApps();

    List<AppItem> getPopularApps();

    DownloadInfo getDownloadByPackage(String appPackage);

    AppItem getAppByPackage(String appPackage);

    List<DownloadInfo> getAllDownloads();
}
