/*
 * One page of recommended apps from the getHot call, with a status code, message, paging numbers
 * and the entries. Each entry carries listing text, the package, version, score, icon and image
 * URLs, a download URL and a checksum.
 */
package com.sellevia.promarket.model;

import java.util.List;

public class RecommendAppsData {
    public int code;
    public String msg;
    public int pageSize;
    public int pageNum;
    public int total;
    public List<DataItem> datalist;

    public static class DataItem {
        public int id;
        public String title;
        public String subject;
        public String details;
        public String category;
        public String pkg;
        /**
         * versionCode and score arrive as strings here, while the apps2 table stores them as
         * INTEGER and REAL.
         */
        public String versionCode;
        public String versionName;
        public String score;
        public boolean type;
        public boolean hot; // true: 热点推荐 false: 普通推荐
        public String provider;
        public String date;
        public String size;
        public String icon;
        public List<String> images;
        public String downloadUrl;
        public String md5;
    }
}
