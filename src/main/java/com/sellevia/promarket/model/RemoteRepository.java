/*
 * Process-wide access point for the three remote calls. Each call is enqueued asynchronously
 * through Retrofit. The two query methods return a LiveData right away and fill it later with the
 * response body, or with null on any failure. reportDownload sends its request and ignores
 * whatever comes back. The Remote service is built once, in the constructor of the single instance
 * that getInstance creates.
 */
package com.sellevia.promarket.model;

import android.util.Log;

import androidx.lifecycle.LiveData;

import retrofit2.Callback;
import androidx.lifecycle.MutableLiveData;
import retrofit2.Response;
import retrofit2.Call;

public class RemoteRepository {

    public static final String TAG = "RemoteRepository";
    /**
     * Double-checked locking in getInstance depends on this field being volatile, so that no
     * thread sees a partly constructed repository.
     */
    public static volatile RemoteRepository instance;

    public final Remote remote;

    public RemoteRepository() {
        // RetrofitManager.create sets the shared base URL and builds the proxy. All three calls
        // therefore go to the same host.
        remote = RetrofitManager.create(Remote.class);
    }

    public static RemoteRepository getInstance() {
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
     * The returned LiveData has no value until the callback fires. Afterwards it holds the body or
     * null, and an observer cannot tell a non-200 status, an empty body and a network failure
     * apart.
     */
    public LiveData<RecommendAppsData> getRecommendApps(RecommendAppsRequest request) {
        MutableLiveData<RecommendAppsData> mutableLiveData = new MutableLiveData<>();
        remote
                .getRecommendApps(request)
                .enqueue(new Callback<RecommendAppsData>() {
                    @Override
                    public void onResponse(Call<RecommendAppsData> call, Response<RecommendAppsData> response) {
                        Log.d(TAG, "getRecommendApps onResponse code = " + response.code());
                        // Only exactly 200 counts as success. A 201 or 204 ends in null, and so
                        // does a 200 with an empty body.
                        if (200 == response.code()) {
                            RecommendAppsData data = response.body();
                            if (data != null) {
                                // setValue must run on the main thread. This relies on Retrofit
                                // delivering callbacks on the Android main thread, since
                                // RetrofitManager sets no other callback executor.
                                mutableLiveData.setValue(data);
                                return;
                            }
                        }
                        mutableLiveData.setValue(null);
                    }

                    @Override
                    public void onFailure(Call<RecommendAppsData> call, Throwable t) {
                        Log.i(TAG, "getRecommendApps onFailure: " + t);
                        mutableLiveData.setValue(null);
                    }
                });

        return mutableLiveData;
    }

    /**
     * Same pattern as getRecommendApps: the LiveData is returned empty and later receives the body
     * only for a 200 with a non-null body, otherwise null.
     */
    public LiveData<AppStatisticsData> getAppStatistics(AppStatisticsRequest request) {
        MutableLiveData<AppStatisticsData> mutableLiveData = new MutableLiveData<>();
        remote
                .getAppStatistics(request)
                .enqueue(new Callback<AppStatisticsData>() {
                    @Override
                    public void onResponse(Call<AppStatisticsData> call, Response<AppStatisticsData> response) {
                        Log.d(TAG, "getAppStatistics onResponse code = " + response.code());
                        if (200 == response.code()) {
                            AppStatisticsData data = response.body();
                            if (data != null) {
                                mutableLiveData.setValue(data);
                                return;
                            }
                        }
                        mutableLiveData.setValue(null);
                    }

                    @Override
                    public void onFailure(Call<AppStatisticsData> call, Throwable t) {
                        Log.i(TAG, "getAppStatistics onFailure: " + t);
                        mutableLiveData.setValue(null);
                    }
                });

        return mutableLiveData;
    }

    /**
     * Fire and forget: nothing is returned, and both callbacks are empty, so success, error
     * statuses and failures all go unreported to the caller.
     */
    public void reportDownload(ReportDownloadRequest request) {
        remote
                .reportDownload(request)
                .enqueue(new Callback<ReportDownloadData>() {
                    @Override
                    public void onResponse(Call<ReportDownloadData> call, Response<ReportDownloadData> response) {
                    }

                    @Override
                    public void onFailure(Call<ReportDownloadData> call, Throwable t) {
                    }
                });
    }

}
