package com.sellevia.promarket.model;

import android.util.Log;

import androidx.lifecycle.LiveData;

import unnamed.ad0;
import unnamed.ae;
import unnamed.od0;
import unnamed.yc0;

/**
 * Process-wide access point; all calls share one Remote built by RetrofitManager.
 */
public class RemoteRepository {

    public static final String TAG = "RemoteRepository";
    public static volatile RemoteRepository instance;

    public final Remote remote;

    public RemoteRepository() {
        remote = RetrofitManager.create(Remote.class);
    }

    public static RemoteRepository getInstance() {
        // Double-checked locking; the volatile field keeps a half-built instance from being seen.
        if (instance == null) {
            synchronized (RemoteRepository.class) {
                if (instance == null) {
                    instance = new RemoteRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the LiveData is filled later from the callback, and observers must accept
     * null.
     */
    public LiveData<RecommendAppsData> getRecommendApps(RecommendAppsRequest request) {
        ae<RecommendAppsData> mutableLiveData = new ae<>();
        remote
                .getRecommendApps(request)
                .z(new ad0<RecommendAppsData>() {
                    @Override
                    public void onResponse(yc0<RecommendAppsData> call, od0<RecommendAppsData> response) {
                        Log.d(TAG, "getRecommendApps onResponse code = " + response.b());
                        // Only exactly 200 counts as success; any other code, even another 2xx, or
                        // an empty body yields null.
                        if (200 == response.b()) {
                            RecommendAppsData data = response.a();
                            if (data != null) {
                                mutableLiveData.m(data);
                                return;
                            }
                        }
                        mutableLiveData.m(null);
                    }

                    @Override
                    public void onFailure(yc0<RecommendAppsData> call, Throwable t) {
                        Log.i(TAG, "getRecommendApps onFailure: " + t);
                        // Network or parsing failure also ends in null, so callers cannot tell it
                        // apart from a bad status.
                        mutableLiveData.m(null);
                    }
                });

        return mutableLiveData;
    }

    /**
     * Same contract as getRecommendApps: data on 200 with a body, null otherwise.
     */
    public LiveData<AppStatisticsData> getAppStatistics(AppStatisticsRequest request) {
        ae<AppStatisticsData> mutableLiveData = new ae<>();
        remote
                .getAppStatistics(request)
                .z(new ad0<AppStatisticsData>() {
                    @Override
                    public void onResponse(yc0<AppStatisticsData> call, od0<AppStatisticsData> response) {
                        Log.d(TAG, "getAppStatistics onResponse code = " + response.b());
                        if (200 == response.b()) {
                            AppStatisticsData data = response.a();
                            if (data != null) {
                                mutableLiveData.m(data);
                                return;
                            }
                        }
                        mutableLiveData.m(null);
                    }

                    @Override
                    public void onFailure(yc0<AppStatisticsData> call, Throwable t) {
                        Log.i(TAG, "getAppStatistics onFailure: " + t);
                        mutableLiveData.m(null);
                    }
                });

        return mutableLiveData;
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the outcome is never seen by the caller.
     */
    public void reportDownload(ReportDownloadRequest request) {
        remote
                .reportDownload(request)
                .z(new ad0<ReportDownloadData>() {
                    @Override
                    public void onResponse(yc0<ReportDownloadData> call, od0<ReportDownloadData> response) {
                    }

                    @Override
                    public void onFailure(yc0<ReportDownloadData> call, Throwable t) {
                    }
                });
    }

}
