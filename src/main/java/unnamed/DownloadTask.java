/*
 * Plain holder pairing a download record with the progress value shown in the lists.
 */
package unnamed;

/**
 * One download in the market's lists. progress is 0..100 while downloading, 101 once handed to
 * the installer, and 2000 when finished or reset.
 */
public class DownloadTask {
    public int progress;
    public DownloadInfo downloadInfo;
}
