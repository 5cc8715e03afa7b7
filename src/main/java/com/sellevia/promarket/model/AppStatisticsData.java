/*
 * Response of the download-count call: status code, message, and a payload holding count and
 * duration.
 */
package com.sellevia.promarket.model;

public class AppStatisticsData {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int count;
        public int duration;
    }
}
