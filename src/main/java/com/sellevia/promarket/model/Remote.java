package com.sellevia.promarket.model;

import unnamed.fe0;
import unnamed.ud0;
import unnamed.yc0;

/**
 * Paths are relative and resolve against the base path set in RetrofitManager.create.
 */
public interface Remote {

    @fe0("getHot")
    yc0<RecommendAppsData> getRecommendApps(@ud0 RecommendAppsRequest request);

    @fe0("getDownloadCount")
    yc0<AppStatisticsData> getAppStatistics(@ud0 AppStatisticsRequest request);

    @fe0("reportDownload")
    yc0<ReportDownloadData> reportDownload(@ud0 ReportDownloadRequest request);
}
