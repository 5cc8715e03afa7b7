/*
 * Passes app-list and download actions on to an AppRepository and turns its active downloads into
 * percent-progress tasks, published through a LiveData list. loadData runs on a worker thread: it
 * reloads the other-apps list and publishes progress when cached apps exist. It then refreshes the
 * hot-app list from the server when the repository reports an update or nothing was cached, and
 * posts a LoadRunnable back through the handler. getDownloadList, postDownloadList and
 * setDownloadList each create the LiveData on demand, so any of them may be called first.
 */
package com.sellevia.promarket.viewmodel;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppItem;
import unnamed.AppRepository;
import unnamed.AppDataStore;
import unnamed.DownloadInfo;
import unnamed.DownloadViewModel;
import unnamed.DownloadTask;
import unnamed.LoadRunnable;
import unnamed.HandleModule;
import androidx.lifecycle.MutableLiveData;

public class PrepareDataViewModel extends DownloadViewModel {
    public static String TAG = "MARKET.DownloadVM";

    /**
     * Built without a Looper argument, so it posts to the thread that constructed the view model;
     * loadData uses it to get back from its worker thread.
     */
    public Handler handler = new Handler();

    public MutableLiveData<ArrayList<DownloadTask>> downloadList;
    public final AppRepository repository;

    public PrepareDataViewModel(AppRepository repository,
                                Context context,
                                AppDataStore dataStore,
                                HandleModule handleModule) {
        this.repository = repository;
    }

    public final void loadOtherApps(boolean forceReload) {
        repository.getOtherApps(forceReload);
    }

    @Override
    public int getStatus(String pkgName) {
        return repository.getStatus(pkgName);
    }

    @Override
    public void startDownload(String url, String packageName, int versionCode) {
        repository.startDownload(url, packageName, versionCode);
    }

    public boolean removeDownload(DownloadTask info) {
        return repository.removeDownload(info);
    }

    public final boolean refreshHotApps() {
        return repository.refreshHotApps();
    }

    public AppItem findApp(String key) {
        return repository.findApp(key);
    }
    public HashMap<String, AppItem> getOtherAppsMap() {
        return repository.getOtherAppsMap();
    }
    public LiveData<ArrayList<DownloadTask>> getDownloadList() {
        if (null == downloadList) {
            downloadList = new MutableLiveData<>();
        }
        return downloadList;
    }

    /**
     * Queries DownloadManager once for each active download and keeps only records whose query
     * returns a row. Progress is bytes so far times 100 divided by the total: 512 of 2048 bytes
     * gives 25, and a total of zero or less gives 0.
     */
    public ArrayList<DownloadTask> buildProgressList() {
        ArrayList<DownloadTask> infoList = new ArrayList<>();
        List<DownloadInfo> pending = repository.getActiveDownloads();
        if (null != pending && !pending.isEmpty()) {
            for (DownloadInfo record : pending) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(record.getDownloadId());
                Cursor cursor = repository.getDownloadManager().query(q);

                DownloadTask itemInfo = null;
                if (cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    itemInfo = new DownloadTask();
                    itemInfo.downloadInfo = record;
                    long total = cursor.getLong(sizeIndex);
                    if (total > 0) {
                        // Multiplying before dividing matters in long arithmetic; dividing first
                        // would give 0 for every partial download.
                        itemInfo.progress = (int) (cursor.getLong(downloadedIndex) * 100 / total);
                    } else {
                        itemInfo.progress = 0;
                    }
                    // A complete download whose record status is 1 is marked 101, one above the
                    // percent range, so it can be told apart from other complete downloads.
                    if (itemInfo.progress == 100 && record.getStatus() == 1) {
                        itemInfo.progress = 101;
                    }
                }
                if (null != itemInfo) {
                    infoList.add(itemInfo);
                }
                cursor.close();
            }
        }

        return infoList;
    }

    public List<AppItem> getAllApps() {
        return repository.loadAllApps();
    }

    public List<AppItem> getPopularApps() {
        return repository.getCachedApps();
    }

    public void cancelPending() {
        repository.cancelPending();
    }

    public void loadData() {
        new Thread(() -> {
            // Stays true only when the cached list is null or empty, which forces the server
            // refresh below.
            boolean needForceRefresh = true;
            loadOtherApps(true);
            List<AppItem> cachedData = repository.otherApps;
            if (null != cachedData && !cachedData.isEmpty()) {
                ArrayList<DownloadTask> infoList = buildProgressList();
                // update data:
                repository.scheduleDownloadProcess();
                // display:
                postDownloadList(infoList);

                needForceRefresh = false;
            } else {
                Log.i(TAG, "force load from server");
            }

            // checkCodeUpdate is evaluated first, so it runs even when a forced refresh is already
            // due.
            if (repository.checkCodeUpdate() || needForceRefresh) {
                // load new data from server:
                if (refreshHotApps()) {
                    Log.i(TAG, "get successfully from server");
                    // Reached only when refreshHotApps succeeds; on failure nothing is saved and
                    // no LoadRunnable is posted.
                    repository.persistLocalCode();

                    handler.post(new LoadRunnable(this));
                }
            }
        }).start();
    }

    public void cancelDownload(String key) {
        repository.cancelDownload(key);
    }

    /**
     * Callable from any thread: postValue hands the list to the main thread, which loadData relies
     * on.
     */
    public void postDownloadList(ArrayList<DownloadTask> list) {
        if (null == downloadList) {
            downloadList = new MutableLiveData<>();
        }
        downloadList.postValue(list);
    }
    /**
     * Main thread only, as LiveData.setValue requires; active observers get the list straight
     * away.
     */
    public void setDownloadList(ArrayList<DownloadTask> list) {
        if (null == downloadList) {
            downloadList = new MutableLiveData<>();
        }
        downloadList.setValue(list);
    }

}
