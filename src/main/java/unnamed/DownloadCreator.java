/*
 * Turns a url and package into a DownloadManager request whose target file is named after the
 * package in the app's external downloads folder, then stores a DownloadInfo row through the dao.
 * getStatus goes the other way: it finds the stored row for a package and asks DownloadManager for
 * that download's current status. The two are linked only by the download id saved in the row.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Starts system downloads into the app's own download folder and records them.
 */
public class DownloadCreator {
    public DownloadCreator() {
    }

    /**
     * Returns null for an empty url or package, or when the request is refused (a non-http url
     * throws).
     */
    public DownloadInfo create(String url, String pkg, String title, AppDao dao, DownloadManager dm, Context ctx, int versionCode) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkg))
            return null;
        try {
            // The target is the package name plus .apk, so package a.b always maps to a.b.apk and
            // each package has one fixed path.
            File apk = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pkg + ".apk");
            // A leftover file from an earlier download is removed before the new request is
            // queued.
            if (apk.exists())
                apk.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationUri(Uri.fromFile(apk));

            DownloadInfo info = new DownloadInfo();
            // enqueue returns the id DownloadManager uses for this download; getStatus later
            // filters by that id.
            info.setDownloadId(dm.enqueue(request));
            info.setAppPackage(pkg);
            info.setVersionCode(versionCode);
            info.setStatus(0);
            info.setTimestamp(System.currentTimeMillis());
            info.setPath(apk.getPath());
            // The md5 is copied from the catalogue entry when one exists, so InstallWorker can
            // verify the file; without an entry it stays unset and that check is skipped.
            AppItem item = dao.getAppByPackage(pkg);
            if (item != null)
                info.setMd5(item.getMd5());
            dao.insertDownload(info);
            return info;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The DownloadManager status of the package's recorded download, or 0 without a record or row.
     */
    public int getStatus(String pkg, AppDao dao, DownloadManager dm) {
        // Without a stored record there is no id to query.
        DownloadInfo info = dao.getDownloadByPackage(pkg);
        if (info == null)
            return 0;
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(info.getDownloadId()));
        if (cursor == null)
            return 0;
        // An empty cursor, such as one for a download no longer known to DownloadManager, also
        // yields 0; the cursor is closed in both cases.
        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        cursor.close();
        return status;
    }
}
