/*
 * Request body that names the package whose download is being reported.
 */
package com.sellevia.promarket.model;

public class ReportDownloadRequest {
    public String pkg;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
