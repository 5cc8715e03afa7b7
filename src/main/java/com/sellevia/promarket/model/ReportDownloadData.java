/*
 * Response of the download report: status code, message and a one-field payload.
 */
package com.sellevia.promarket.model;

public class ReportDownloadData {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int pkg;
    }
}
