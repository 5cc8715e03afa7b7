/*
 * Request body that names the package whose download statistics are requested.
 */
package com.sellevia.promarket.model;

public class AppStatisticsRequest {
    public String pkg;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
