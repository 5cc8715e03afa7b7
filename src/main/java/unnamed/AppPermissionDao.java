/*
 * Reads and deletes rows of an app permission table served by a content provider, matching on
 * package name. Both queries map cursor columns by position into InstallPermissionRecord, so those
 * indexes must follow the order of PROJECTION. The methods are static and keep no state.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class AppPermissionDao {
    public static final Uri CONTENT_URI = Uri.parse("content://com.sellevia.guard/app_permission");
    /**
     * Indexes 1 to 4 hold label, pkg_name, pkg_uri and permission_state; _id and timestamp are
     * fetched but not copied into records.
     */
    public static final String[] PROJECTION = new String[]{"_id", "label", "pkg_name", "pkg_uri", "permission_state", "timestamp"};

    /**
     * Returns 0 for a null resolver, an empty name, or when delete throws, since count then keeps
     * its initial value.
     */
    public static int deleteByPackage(ContentResolver cr, String packageName) {
        int count = 0;
        if (cr != null && !TextUtils.isEmpty(packageName)) {
            try {
                count = cr.delete(CONTENT_URI, "pkg_name=?", new String[]{packageName});
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("AppPermission", "delete pkg = " + packageName + "; count = " + count);
        }

        return count;
    }

    public static ArrayList<InstallPermissionRecord> queryPermittedApps(ContentResolver cr) {
        ArrayList<InstallPermissionRecord> packageList = new ArrayList<>();
        // Only rows with permission_state 1 are returned, newest first; a null cursor or no rows
        // yields an empty list rather than null.
        Cursor cursor = cr.query(CONTENT_URI, PROJECTION, "permission_state=?", new String[]{"1"}, "timestamp DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    InstallPermissionRecord record = new InstallPermissionRecord();
                    record.setLabel(cursor.getString(1));
                    record.setPackageName(cursor.getString(2));
                    record.setPackageUri(cursor.getString(3));
                    record.setPermissionState(cursor.getInt(4));
                    packageList.add(record);
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        return packageList;
    }

    public static InstallPermissionRecord queryByPackage(ContentResolver cr, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            // With several rows for one package, descending timestamp order makes the newest row
            // the result.
            Cursor cursor = cr.query(CONTENT_URI, PROJECTION, "pkg_name=?", new String[]{packageName}, "timestamp DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    InstallPermissionRecord record = new InstallPermissionRecord();
                    record.setLabel(cursor.getString(1));
                    record.setPackageName(cursor.getString(2));
                    record.setPackageUri(cursor.getString(3));
                    record.setPermissionState(cursor.getInt(4));
                    cursor.close();
                    return record;
                }
                cursor.close();
            }
        }

        // Reached for an empty name, a null cursor or no matching row.
        return null;
    }
}
