/*
 * Room implementation of AppDatabase for two tables, apps2 and download. createOpenHelper gives
 * RoomOpenHelper a delegate that creates, drops, opens and validates the schema at version 5, and
 * RoomOpenHelper calls these hooks while the SQLite helper opens the file.
 * createInvalidationTracker registers both tables so that writes to them can be observed.
 * clearAllTables empties both tables and must run off the main thread. getDao lazily builds a
 * single AppDaoImpl bound to this database and reuses it on later calls.
 */
package com.sellevia.promarket.data.local.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppDao;
import unnamed.AppDaoImpl;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.DatabaseConfiguration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Set once by getDao and read without a lock on its fast path; volatile makes the fully built
     * AppDaoImpl visible to other threads after the synchronized block assigns it.
     */
    public volatile AppDao _dao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 5. The first hash passed after it must equal
        // the identity_hash that createAllTables writes into room_master_table, because
        // RoomOpenHelper compares the stored value against it when an existing file is opened.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            // Creates both tables, their indices and the schema identity row.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column types and NOT NULL flags here must agree with the map in onValidateSchema()
                // below, or validation reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `apps2` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `update_time` TEXT, `category` TEXT, `provider` TEXT, `score` REAL NOT NULL, `icon` TEXT, `title` TEXT, `subject` TEXT, `size` TEXT, `details` TEXT, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `url` TEXT, `images` TEXT, `apppackage` TEXT, `md5` TEXT, `product` TEXT)");
                // The unique index allows at most one row per non-null apppackage. The column is
                // nullable, and SQLite lets several NULLs share a unique index, so rows without a
                // package are not deduplicated.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_apps2_apppackage` ON `apps2` (`apppackage`)");
                // The download table also keys on a nullable apppackage with its own unique index.
                // Its uid is independent of apps2.uid, and no foreign key links the two tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `download` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `path` TEXT, `downloadId` INTEGER NOT NULL, `apppackage` TEXT, `versionCode` INTEGER NOT NULL, `status` INTEGER NOT NULL, `md5` TEXT)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_download_apppackage` ON `download` (`apppackage`)");
                // room_master_table holds the schema identity under the fixed id 42. INSERT OR
                // REPLACE keeps that to one row even if createAllTables runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b8069d1f6e87cc6bdea606a0553d783')");
            }

            // Drops both tables and notifies the registered callbacks.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `apps2`");
                db.execSQL("DROP TABLE IF EXISTS `download`");
                // mCallbacks is null when no callbacks were registered, so the loop is skipped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    // The size is read once before the loop, so each callback present at this
                    // point is called exactly once, in list order.
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            // Notifies the registered callbacks that the database was created.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The field is assigned before internalInitInvalidationTracker(db) and the callbacks
                // run.
                AppDatabase_Impl.this.mDatabase = db;
                // Sets up change tracking for apps2 and download on this connection before
                // callbacks run, so observers are live by the time onOpen callbacks can issue
                // queries.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step executes.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Compares the expected schema of both tables with the one found in the database.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected layout of apps2, with one entry per created column (17 in all). The
                // constructor arguments are the name, the affinity, the NOT NULL flag, the
                // primary-key position and the default value (null here).
                HashMap<String, TableInfo.Column> _columnsApps = new HashMap<>(17);
                // uid is the only primary-key column, so its position is 1. Every other column
                // uses 0.
                _columnsApps.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsApps.put("update_time", new TableInfo.Column("update_time", "TEXT", false, 0, null, 1));
                _columnsApps.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                _columnsApps.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, 1));
                // score and versionCode are the only data columns flagged NOT NULL, matching REAL
                // NOT NULL and INTEGER NOT NULL in the CREATE statement.
                _columnsApps.put("score", new TableInfo.Column("score", "REAL", true, 0, null, 1));
                _columnsApps.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
                _columnsApps.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsApps.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, 1));
                _columnsApps.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, 1));
                _columnsApps.put("details", new TableInfo.Column("details", "TEXT", false, 0, null, 1));
                _columnsApps.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0, null, 1));
                _columnsApps.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, 1));
                _columnsApps.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsApps.put("images", new TableInfo.Column("images", "TEXT", false, 0, null, 1));
                _columnsApps.put("apppackage", new TableInfo.Column("apppackage", "TEXT", false, 0, null, 1));
                _columnsApps.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
                _columnsApps.put("product", new TableInfo.Column("product", "TEXT", false, 0, null, 1));
                // No foreign keys are expected. A constraint added to the live table would make
                // the equality check below fail.
                HashSet<TableInfo.ForeignKey> _foreignKeysApps = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesApps = new HashSet<>(1);
                // The expected index is unique over exactly one column, apppackage, under the same
                // name that createAllTables uses.
                _indicesApps.add(new TableInfo.Index("index_apps2_apppackage", true, Arrays.asList("apppackage")));
                TableInfo _infoApps = new TableInfo("apps2", _columnsApps, _foreignKeysApps, _indicesApps);
                // TableInfo.read loads the columns, foreign keys and indices that actually exist
                // in the open database. equals then compares every part, so an extra column, a
                // missing index or a changed NOT NULL flag each produce a mismatch.
                TableInfo _existingApps = TableInfo.read(db, "apps2");
                if (!_infoApps.equals(_existingApps)) {
                    // Returns on the first mismatch, so download is not checked when apps2 already
                    // differs. The message shows both the expected and the found layouts.
                    return new RoomOpenHelper.ValidationResult(false, "apps2(com.sellevia.promarket.data.local.entity.AppInfo).\n Expected:\n" + _infoApps + "\n Found:\n" + _existingApps);
                }
                // Expected layout of download, with 8 columns. uid is primary key position 1, and
                // timestamp, downloadId, versionCode and status are NOT NULL.
                HashMap<String, TableInfo.Column> _columnsDownload = new HashMap<>(8);
                _columnsDownload.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsDownload.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                _columnsDownload.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("apppackage", new TableInfo.Column("apppackage", "TEXT", false, 0, null, 1));
                _columnsDownload.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDownload = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDownload = new HashSet<>(1);
                _indicesDownload.add(new TableInfo.Index("index_download_apppackage", true, Arrays.asList("apppackage")));
                TableInfo _infoDownload = new TableInfo("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
                TableInfo _existingDownload = TableInfo.read(db, "download");
                if (!_infoDownload.equals(_existingDownload)) {
                    return new RoomOpenHelper.ValidationResult(false, "download(com.sellevia.promarket.data.local.entity.DownloadInfo).\n Expected:\n" + _infoDownload + "\n Found:\n" + _existingDownload);
                }
                // Reached only when both tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0b8069d1f6e87cc6bdea606a0553d783", "dc3c5e3601ab7623de9c513bf79664d4");
        // The open helper is configured with the database name from the Room configuration, and
        // roomOpenHelper is its callback, so the create, open and upgrade events reach the
        // delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        return configuration.sqliteOpenHelperFactory.create(config.name(configuration.name).callback(roomOpenHelper).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables or views exist, so both maps stay empty and the tracker watches
        // only the two listed tables.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apps2", "download");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread, because the deletes and VACUUM can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so either both tables are emptied or, if one
            // statement throws, neither change is committed.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `apps2`");
            _db.execSQL("DELETE FROM `download`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so it also runs when a delete failed. The checkpoint cursor is
            // closed at once because only its side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so the file is compacted only when no
            // outer transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AppDao getDao() {
        // Fast path without locking once the DAO exists. The synchronized re-check below stops two
        // threads from each creating an AppDaoImpl on the first calls.
        if (this._dao != null) {
            return this._dao;
        }
        synchronized (this) {
            if (this._dao == null) {
                this._dao = new AppDaoImpl(this);
            }
            return this._dao;
        }
    }
}
