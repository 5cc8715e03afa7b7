/*
 * Stand-in for the guard program's permission provider (authority com.sellevia.guard, table
 * app_permission). It keeps its rows in an in-memory SQLite database; every write notifies
 * content://com.sellevia.guard/app_permission.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class GuardProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.sellevia.guard/app_permission");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE app_permission (_id INTEGER PRIMARY KEY, label TEXT, pkg_name TEXT,"
                + " pkg_uri TEXT, permission_state INTEGER, timestamp INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("app_permission", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("app_permission", null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("app_permission", values, selection, args);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete("app_permission", selection, args);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
