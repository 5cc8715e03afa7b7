/*
 * Five public mutable fields with no checks: unset ints stay 0 and unset strings stay null.
 */
package com.sellevia.promarket.model;

/**
 * Request body for getHot: the device, a title filter and the page wanted.
 */
public class RecommendAppsRequest {
    public String imei;
    public String model;
    public String title;
    public int pageNum;
    public int pageSize;
}
