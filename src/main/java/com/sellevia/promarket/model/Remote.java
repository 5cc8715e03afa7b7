/*
 * Retrofit service with three POST calls. Each takes a request object as the body and returns a
 * Call typed to its response class, and paths resolve against the base URL set in
 * RetrofitManager.create.
 */
package com.sellevia.promarket.model;

import retrofit2.http.POST;
import retrofit2.http.Body;
import retrofit2.Call;

public interface Remote {

    @POST("getHot")
    Call<RecommendAppsData> getRecommendApps(@Body RecommendAppsRequest request);

    @POST("getDownloadCount")
    Call<AppStatisticsData> getAppStatistics(@Body AppStatisticsRequest request);

    @POST("reportDownload")
    Call<ReportDownloadData> reportDownload(@Body ReportDownloadRequest request);
}
