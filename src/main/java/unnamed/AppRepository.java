/*
 * Keeps the download and install pipeline and the app catalogue in one place. startDownload
 * records a DownloadInfo and a DownloadTask in the application-wide lists, then
 * scheduleDownloadProcess posts downloadProcessTask. That task either queues a progress query on
 * the application's downloadQueue or, when there is nothing to query, calls syncDownloads
 * directly. syncDownloads, also reached through progressListener, copies progress, drops stalled
 * installs, hands a finished download to installQueue only when none is pending, and reposts the
 * loop after 2000 ms. The catalogue methods fetch XML lists over HTTP, parse them with
 * AppXmlParser and store them through AppDao.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sellevia.promarket.MarketApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppRepository {
    public final Context context;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the repository; downloadProcessTask runs there.
     */
    public final Handler handler = new Handler();
    public final DownloadManager downloadManager;
    /**
     * Packages whose finished download has been handed to installQueue; while this list is
     * non-empty, syncDownloads queues no further installs.
     */
    public List<String> pendingPackages = new ArrayList<>();
    public List<AppItem> otherApps = new ArrayList<>();
    /**
     * Index of otherApps by package name, rebuilt together with the list in getOtherApps.
     */
    public HashMap<String, AppItem> otherAppsByPackage = new HashMap<>();

    public final AppDao appStore;
    public final HttpFetcher httpClient;
    public final AppXmlParser xmlParser;
    public final DownloadCreator downloadCreator;

    public final LocalBroadcastManager localBroadcastManager;

    /**
     * Code read by the last checkCodeUpdate; -1 means none was parsed, and persistLocalCode then
     * stores nothing.
     */
    public int localCode = -1;

    public DownloadWorker.Callback progressListener = new DownloadWorker.Callback() {
        @Override
        public void onTaskDone(final TaskInfo task, boolean successful) {
            // Only results for task id 4, the progress queries queued by downloadProcessTask, are
            // fed back into syncDownloads, which keeps the polling loop going.
            if(task.taskId == 4){
                syncDownloads(task.fileInfos);
            }
        }
    };

    public InstallWorker.Callback installListener = new InstallWorker.Callback() {
        @Override
        public void onTaskDone(InstallTask task, boolean successful) {
            // Type 2 tasks are the installs queued by syncDownloads; a failure drops the record
            // and the pending entry through abortTask, and a success clears the package's stored
            // permission rows.
            if(task.type == 2){
                if(!successful){
                    abortTask(task.downloadInfo);
                } else {
                    AppPermissionDao.deleteByPackage(context.getContentResolver(), task.downloadInfo.getAppPackage());
                }
            }
        }
    };

    public AppRepository(AppDao appStore, HttpFetcher httpClient, Context context, AppDataStore dataStore, AppXmlParser xmlParser, DownloadCreator downloadCreator) {
        this.appStore = appStore;
        this.httpClient = httpClient;
        this.context = context;
        this.xmlParser = xmlParser;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
        this.downloadCreator = downloadCreator;
    }

    public void cancelPending() {
        // Removes every posted callback, including downloadProcessTask, so the next scheduled poll
        // does not run.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 移除下载任务
     *
     * @param task 下载任务
     * @return 移除结果
     */
    public boolean removeDownload(DownloadTask task) {
        String packageName = task.downloadInfo.getAppPackage();
        long id = task.downloadInfo.getDownloadId();

        // DownloadManager.remove returns the number of downloads removed; for this single id only
        // 1 counts as success, and only then is the task torn down.
        int result = downloadManager.remove(id);
        if (result == 1) {

            cancelDownload(packageName);
            MarketApplication.getInstance().removePackage(packageName);

            // 2000 is the progress value broadcast for a dropped download; syncDownloads and
            // abortTask send the same value.
            broadcastProgress(id, 2000, packageName);
        }
        Log.i("AppRepository", "download removed: " + result);
        return result == 1;
    }

    /**
     * 获取应用包名对应的下载状态
     *
     * @return 下载状态
     */
    public int getStatus(String appPackage) {
        return downloadCreator.getStatus(appPackage, appStore, downloadManager);
    }

    /**
     * 取消下载
     *
     * @param packageName 应用包名
     */
    public void cancelDownload(String packageName) {
        if(pendingPackages.contains(packageName)){
            pendingPackages.remove(packageName);
        }

        // Without a stored record there is nothing to undo, so no install-queue task is created.
        DownloadInfo downloadInfo = appStore.getDownloadByPackage(packageName);
        if (downloadInfo == null) {
            return;
        }

        appStore.deleteDownloadByPackage(packageName);

        // The queue's monitor is held while adding, so notifyAll is legal and wakes any thread
        // waiting on installQueue; the type 3 task carries the record just deleted.
        synchronized (MarketApplication.getInstance().installQueue) {
            InstallTask task = new InstallTask(MarketApplication.appContext, 3, downloadInfo, installListener);
            MarketApplication.getInstance().installQueue.add(task);
            MarketApplication.getInstance().installQueue.notifyAll();
        }
    }

    /**
     * 下载应用
     *
     * @param url         APK 下载路径
     * @param packageName 应用包名
     * @param versionCode 版本号
     */
    public void startDownload(String url, String packageName, int versionCode) {
        AppItem item = MarketApplication.getInstance().packageInfoMap.get(packageName);
        // Falls back to an empty title when the package is missing from packageInfoMap or its
        // title is empty.
        String appTitle = (item != null && !TextUtils.isEmpty(item.getTitle())) ? item.getTitle() : "";

        final DownloadInfo downloadInfo = downloadCreator.create(url, packageName, appTitle, appStore, downloadManager, context, versionCode);
        // A null result means no download was registered, so nothing is tracked or polled.
        if (downloadInfo != null) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.progress = 0;
            downloadTask.downloadInfo = downloadInfo;

            MarketApplication.getInstance().downloadTasks.add(downloadTask);
            MarketApplication.getInstance().downloadTaskMap.put(downloadTask.downloadInfo.getAppPackage(), downloadTask);

            scheduleDownloadProcess();
        }
    }

    /**
     * Takes the package-to-progress map from a progress query, which may be empty, and consumes
     * it: the map is cleared before returning, so callers must not reuse it.
     */
    public final void syncDownloads(HashMap<String, TaskInfo.FileInfo> packageInfoMap) {
        ArrayList<DownloadTask> downloadTasks = MarketApplication.getInstance().downloadTasks;
        for (DownloadTask task : downloadTasks) {
            TaskInfo.FileInfo info = packageInfoMap.get(task.downloadInfo.getAppPackage());
            if (info != null) {
                task.progress = info.progress;
            }
        }

        if(!MarketUtils.isF22Pro(context)){
            MarketUtils.isF22Partner(context);
        }

        // Set when a stalled install is dropped; that path posts downloadProcessTask immediately
        // instead of using the 2000 ms repost.
        boolean pendingTimeout = false;
        // Iterates over a copy so the shared list can change during the loop without breaking the
        // iteration.
        for (DownloadTask task : new ArrayList<>(downloadTasks)) {
            if (task.downloadInfo.getStatus() == 1) {
                // Status 1 marks a task already handed to install, and 300000 ms is five minutes;
                // for example, a timestamp of 1000000 checked at 1300000 is exactly 300000 old and
                // is dropped.
                if (System.currentTimeMillis() - task.downloadInfo.getTimestamp() >= 300000) {
                    cancelDownload(task.downloadInfo.getAppPackage());
                    MarketApplication.getInstance().removePackage(task.downloadInfo.getAppPackage());
                    broadcastProgress(task.downloadInfo.getDownloadId(), 2000, task.downloadInfo.getAppPackage());
                    packageInfoMap.clear();
                    handler.post(downloadProcessTask);
                    pendingTimeout = true;
                    // Only one stalled task is handled per pass; the remaining tasks are broadcast
                    // on the immediate next pass.
                    break;
                }

            } else {
                broadcastProgress(task.downloadInfo.getDownloadId(), task.progress, task.downloadInfo.getAppPackage());
                // Example: with pendingPackages empty, a task at 100 is queued for install, and a
                // second task also at 100 in the same pass finds the first package pending and
                // waits for a later pass.
                if (task.progress == 100 && pendingPackages.isEmpty()) {

                    // When isF22Pro and isAppCountOverLimit both hold, a package absent from
                    // installedPackageMap is dropped instead of installed, while packages already
                    // in that map still proceed.
                    if (MarketUtils.isF22Pro(MarketApplication.appContext) && MarketUtils.isAppCountOverLimit(MarketApplication.appContext)) {
                        String packageName = task.downloadInfo.getAppPackage();
                        AppItem appItem = MarketApplication.getInstance().installedPackageMap.get(packageName);
                        if (appItem == null) {
                            long downloadId = task.downloadInfo.getDownloadId();
                            cancelDownload(packageName);
                            MarketApplication.getInstance().removePackage(packageName);
                            broadcastProgress(downloadId, 2000, packageName);

                            continue;
                        }
                    }

                    pendingPackages.add(task.downloadInfo.getAppPackage());

                    if (task.downloadInfo.getStatus() != 1) {
                        task.downloadInfo.setStatus(1);
                        task.downloadInfo.setTimestamp(System.currentTimeMillis());
                        appStore.insertDownload(task.downloadInfo);
                        // The record has been saved with status 1 and the current time, which
                        // starts the five-minute timeout checked above; 101 is then broadcast as
                        // the queued-for-install progress.
                        task.progress = 101;
                        broadcastProgress(task.downloadInfo.getDownloadId(), task.progress, task.downloadInfo.getAppPackage());
                    }

                    synchronized (MarketApplication.getInstance().installQueue) {
                        InstallTask installTask = new InstallTask(MarketApplication.appContext, 2, task.downloadInfo, installListener);
                        MarketApplication.getInstance().installQueue.add(installTask);
                        MarketApplication.getInstance().installQueue.notifyAll();
                    }
                }
            }

        }

        packageInfoMap.clear();

        if (!pendingTimeout) {
            // Repolls every 2000 ms; on the timeout path an immediate post was already made, so no
            // second one is added.
            handler.postDelayed(downloadProcessTask, 2000);
        }
    }

    /**
     * 加载其他应用
     *
     * @param locally 是否强制从本地重新加载
     * @return 应用列表
     */
    public List<AppItem> getOtherApps(boolean locally) {
        // Reloads from the database when forced or when the cache is empty, and rebuilds the
        // package index in the same step so the two stay consistent.
        if (locally || otherApps.isEmpty()) {
            // Clearing empties the list object returned to earlier callers before the field is
            // replaced.
            otherApps.clear();
            otherApps = appStore.getAllApps();

            otherAppsByPackage.clear();
            for (AppItem item : otherApps) {
                otherAppsByPackage.put(item.getPackageName(), item);
            }
        }
        Log.i("AppRepository", "other apps: " + otherApps.size());
        return otherApps;
    }

    /**
     * 查找应用
     *
     * @param packageName 应用包名
     * @return 应用信息
     */
    public AppItem findApp(String packageName) {
        return appStore.getAppByPackage(packageName);
    }

    /**
     * 获取应用信息
     *
     * @return 应用信息
     */
    public HashMap<String, AppItem> getOtherAppsMap() {
        // Returns a copy, so callers can change it without touching the cached index; an empty
        // index forces a reload first.
        HashMap<String, AppItem> map = new HashMap<>();
        if (otherAppsByPackage == null || otherAppsByPackage.isEmpty()) {
            getOtherApps(true);
        }
        map.putAll(otherAppsByPackage);
        return map;
    }

    /**
     * 加载所有已下载的应用记录
     */
    public List<DownloadInfo> getActiveDownloads() {
        List<DownloadInfo> downloadInfos = appStore.getAllDownloads();
        if (downloadInfos != null && !downloadInfos.isEmpty()) {

            List<AppItem> userInstalledApps = MarketUtils.getUserInstalledApps(context);
            List<String> pending = new ArrayList<>();

            if(!MarketUtils.isF22Pro(context)){
                MarketUtils.isF22Partner(context);
            }

            // Walks backwards so that remove(i) only shifts entries already visited.
            for (int i = downloadInfos.size() - 1; i >= 0; i--) {
                boolean outdated = false;

                // A record is outdated when it has waited five minutes or more for install, or
                // when the same package is installed at an equal or higher version code, for
                // example download version 12 with version 12 installed.
                if (downloadInfos.get(i).getStatus() == 1
                        && System.currentTimeMillis() - downloadInfos.get(i).getTimestamp() >= 300000) {

                    outdated = true;
                } else {
                    for (AppItem userInstalledApp : userInstalledApps) {
                        if (downloadInfos.get(i).getAppPackage().equals(userInstalledApp.getPackageName())) {
                            if (downloadInfos.get(i).getVersionCode() <= userInstalledApp.getVersionCode()) {
                                outdated = true;
                            }
                            // Only the first matching installed entry is compared.
                            break;
                        }
                    }
                }

                if (outdated) {
                    cancelDownload(downloadInfos.remove(i).getAppPackage());
                    continue;
                }

                if (downloadInfos.get(i).getStatus() == 1) {
                    pending.add(downloadInfos.get(i).getAppPackage());
                }
            }
            // The surviving status-1 packages replace pendingPackages; when there are no records,
            // the old list is left as it is.
            pendingPackages = pending;
        }

        // May be null when the DAO returns null.
        return downloadInfos;
    }

    /**
     * 获取 DownloadManager 实例
     *
     * @return DownloadManager 实例
     */
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * 加载全部应用
     *
     * @return 应用列表
     */
    public List<AppItem> loadAllApps() {
        return appStore.getAllApps();
    }

    /**
     * 加载缓存的应用
     *
     * @return 应用列表
     */
    public List<AppItem> getCachedApps() {
        return appStore.getPopularApps();
    }

    /**
     * 请求热门应用
     */
    public boolean refreshHotApps() {
        String url = "https://www.market.example/f21pro/apps_hot_v605.xml";
        // The default list is replaced by the partner list or the E6810 list depending on the
        // MarketUtils device checks, and the partner checks are tested first.
        if (MarketUtils.isF21ProOrF22Pro(MarketApplication.appContext)
                || MarketUtils.isF22Partner(MarketApplication.appContext)) {

            url = "https://www.market.example/f21pro/apps_hot_partner.xml";
        } else if (MarketUtils.isE6810Device(MarketApplication.appContext)) {
            url = "https://www.market.example/f21pro/apps_hot_e6810.xml";
        }

        ArrayList<AppItem> result = fetchAppList(url);

        // A null result counts as -1 and an empty one as 0, so the stored popular apps are
        // replaced only by a non-empty list.
        int size = (result == null ? -1 : result.size());
        if (size > 0) {
            saveAppList(result, 1);
        }

        return size > 0;
    }

    /**
     * 更新应用数据
     *
     * @return 应用列表
     */
    public ArrayList<AppItem> fetchAppList(String url) {
        byte[] bytes;
        ArrayList<AppItem> appItems = new ArrayList<>();

        // parseAppList catches its own exceptions, so this catch mainly sees fetch failures; in
        // that case the method returns an empty list rather than null.
        try {
            bytes = httpClient.fetch(url);
            parseAppList(new ByteArrayInputStream(bytes), appItems);

        } catch (Exception e) {
            appItems.clear();
            e.printStackTrace();
        }
        return appItems;
    }

    /**
     * 任务执行相关
     */
    public Runnable downloadProcessTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<DownloadTask> downloadTasks = MarketApplication.getInstance().downloadTasks;

            HashMap<String, TaskInfo.FileInfo> pendingList = new HashMap<>();
            if (downloadTasks != null && !downloadTasks.isEmpty()) {
                for (DownloadTask task : downloadTasks) {
                    // Only tasks not yet handed to install and not yet at 100 are queried; the
                    // others keep their last progress.
                    if (task.downloadInfo.getStatus() != 1 && task.progress != 100) {
                        TaskInfo.FileInfo fileInfo = new TaskInfo.FileInfo();
                        fileInfo.downloadId = task.downloadInfo.getDownloadId();
                        fileInfo.packageName = task.downloadInfo.getAppPackage();
                        fileInfo.progress = task.progress;

                        pendingList.put(task.downloadInfo.getAppPackage(), fileInfo);
                    }
                }
            }

            // With something to query, a TaskInfo with id 4 goes to downloadQueue and the loop
            // resumes in progressListener; with nothing to query, syncDownloads runs now with the
            // empty map, so finished tasks still get installed and the 2000 ms repost still
            // happens.
            if (!pendingList.isEmpty()) {
                synchronized (MarketApplication.getInstance().downloadQueue) {
                    TaskInfo downloadTask = new TaskInfo(MarketApplication.appContext, 4, pendingList, progressListener);
                    MarketApplication.getInstance().downloadQueue.add(downloadTask);
                    MarketApplication.getInstance().downloadQueue.notifyAll();

                }
            } else {
                syncDownloads(pendingList);
            }
        }
    };

    /**
     * 计划下载任务
     */
    public void scheduleDownloadProcess() {
        Log.d("AppRepository", "handleDownloadProcess: ");
        // Clearing first leaves only one pending poll, so repeated calls do not multiply the loop.
        handler.removeCallbacksAndMessages(null);
        handler.post(downloadProcessTask);
    }

    /**
     * 校验代码更新
     */
    public boolean checkCodeUpdate() {
        boolean updateAvailable = false;

        try {
            String url = "https://www.market.example/f21pro/apps_code.xml";
            if (MarketUtils.isF21ProOrF22Pro(MarketApplication.appContext)
                    || MarketUtils.isF22Partner(MarketApplication.appContext)) {
                url = "https://www.market.example/f21pro/apps_code_partner.xml";
            } else if (MarketUtils.isE6810Device(MarketApplication.appContext)) {
                url = "https://www.market.example/f21pro/apps_code_e6810.xml";
            }

            byte[] bytes = httpClient.fetch(url);
            // readCode yields -1 on a parse error, and against a stored default of -1 that means
            // no update; for example, a stored 7 and a remote 8 give true.
            localCode = readCode(new ByteArrayInputStream(bytes));
            int code = PrefStore.getInstance().getInt("sp_code", -1);
            Log.i("AppRepository", "local code: " + code + ", code: " + localCode);
            if (localCode > code) {
                updateAvailable = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Apart from the fetch, the first call after the app's version code reaches 605 returns
        // true once, after which the v605_refreshed flag suppresses it.
        if (MarketUtils.getVersionCode(MarketApplication.appContext) >= 605 && !PrefStore.getInstance().getBoolean("v605_refreshed", false)) {
            updateAvailable = true;
            PrefStore.getInstance().putBoolean("v605_refreshed", true);
        }

        return updateAvailable;
    }

    public final void abortTask(DownloadInfo downloadInfo) {
        broadcastProgress(downloadInfo.getDownloadId(), 2000, downloadInfo.getAppPackage());
        appStore.deleteDownloadByPackage(downloadInfo.getAppPackage());

        // Unlike cancelDownload, this queues no type 3 install task.
        pendingPackages.remove(downloadInfo.getAppPackage());
    }

    public int readCode(InputStream inputStream) {
        int code = -1;
        try {
            code = xmlParser.parseCode(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns the parser's result, or -1 on failure; items the parser added before throwing are
     * not removed here.
     */
    public int parseAppList(InputStream inputStream, List<AppItem> commonApps) {
        int langId = -1;
        try {
            langId = xmlParser.parseApps(inputStream, commonApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return langId;
    }

    /**
     * Type 0 replaces the other apps and type 1 replaces the popular apps; any other type writes
     * nothing.
     */
    public void saveAppList(List<AppItem> commonApps, int type) {
        switch (type) {
            case 0:
                appStore.deleteOtherApps();
                appStore.insertApps(commonApps);
                break;
            case 1:
                appStore.deletePopularApps();
                appStore.insertApps(commonApps);
                break;
        }
    }

    /**
     * 保存代码
     */
    public void persistLocalCode() {
        // Stores only a code that was actually read, together with the save time, committing what
        // the last checkCodeUpdate fetched.
        if (localCode != -1) {
            PrefStore.getInstance().putInt("sp_code", localCode);
            PrefStore.getInstance().putLong("sp_timestamp", System.currentTimeMillis());
        }
    }

    /**
     * 发送广播
     *
     * @param id 下载 ID
     * @param status 下载状态
     * @param packageName 应用包名
     */
    public final void broadcastProgress(long id, int status, String packageName) {
        // LocalBroadcastManager delivers only to receivers in this process; progress carries 0 to
        // 100, 101 once queued for install, or 2000 once dropped.
        Intent intent = new Intent("com.sellevia.promarket.downloading");
        intent.putExtra("id", id);
        intent.putExtra("progress", status);
        intent.putExtra("packageName", packageName);
        localBroadcastManager.sendBroadcast(intent);
    }

}
