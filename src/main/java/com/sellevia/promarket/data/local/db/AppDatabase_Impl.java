package com.sellevia.promarket.data.local.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppDao;
import unnamed.AppDaoImpl;
import unnamed.gg;
import unnamed.jg;
import unnamed.nf;
import unnamed.pg;
import unnamed.qg;
import unnamed.sf;
import unnamed.vf;
import unnamed.xf;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile AppDao _dao;

    @Override
    public qg f(nf configuration) {
        xf roomOpenHelper = new xf(configuration, new xf.a(5) {
            // Creates both tables, their indices and the schema identity row.
            @Override
            public void a(pg db) {
                // Column types and NOT NULL flags here must agree with the map in g() below, or
                // validation reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `apps2` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `update_time` TEXT, `category` TEXT, `provider` TEXT, `score` REAL NOT NULL, `icon` TEXT, `title` TEXT, `subject` TEXT, `size` TEXT, `details` TEXT, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `url` TEXT, `images` TEXT, `apppackage` TEXT, `md5` TEXT, `product` TEXT)");
                // Unique index allows at most one row per apppackage; SQLite still admits several
                // rows whose apppackage is NULL.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_apps2_apppackage` ON `apps2` (`apppackage`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `download` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `path` TEXT, `downloadId` INTEGER NOT NULL, `apppackage` TEXT, `versionCode` INTEGER NOT NULL, `status` INTEGER NOT NULL, `md5` TEXT)");
                // Same rule for downloads: one row per package, duplicate non-null packages fail
                // the insert.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_download_apppackage` ON `download` (`apppackage`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is the same literal passed to the open helper below; both must change
                // together with the schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b8069d1f6e87cc6bdea606a0553d783')");
            }

            // Drops both tables and notifies the registered callbacks.
            @Override
            public void b(pg db) {
                db.execSQL("DROP TABLE IF EXISTS `apps2`");
                db.execSQL("DROP TABLE IF EXISTS `download`");
                // The callback list may be null, so every notification loop is guarded.
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((vf.b) AppDatabase_Impl.this.g.get(_i)).b(db);
                    }
                }
            }

            // Notifies the registered callbacks that the database was created.
            @Override
            public void c(pg db) {
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((vf.b) AppDatabase_Impl.this.g.get(_i)).a(db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks.
            @Override
            public void d(pg db) {
                // The field is assigned before m(db) and the callbacks run.
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.m(db);
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((vf.b) AppDatabase_Impl.this.g.get(_i)).c(db);
                    }
                }
            }

            @Override
            public void f(pg db) {
                gg.a(db);
            }

            @Override
            public void e(pg db) {
            }

            // Compares the expected schema of both tables with the one found in the database.
            @Override
            public xf.b g(pg db) {
                // Capacity 17 equals the column count. The true flags are exactly the NOT NULL
                // columns, and uid alone has 1 in the fourth argument, matching its PRIMARY KEY.
                HashMap<String, jg.a> _columnsApps = new HashMap<>(17);
                _columnsApps.put("uid", new jg.a("uid", "INTEGER", true, 1, null, 1));
                _columnsApps.put("update_time", new jg.a("update_time", "TEXT", false, 0, null, 1));
                _columnsApps.put("category", new jg.a("category", "TEXT", false, 0, null, 1));
                _columnsApps.put("provider", new jg.a("provider", "TEXT", false, 0, null, 1));
                _columnsApps.put("score", new jg.a("score", "REAL", true, 0, null, 1));
                _columnsApps.put("icon", new jg.a("icon", "TEXT", false, 0, null, 1));
                _columnsApps.put("title", new jg.a("title", "TEXT", false, 0, null, 1));
                _columnsApps.put("subject", new jg.a("subject", "TEXT", false, 0, null, 1));
                _columnsApps.put("size", new jg.a("size", "TEXT", false, 0, null, 1));
                _columnsApps.put("details", new jg.a("details", "TEXT", false, 0, null, 1));
                _columnsApps.put("versionCode", new jg.a("versionCode", "INTEGER", true, 0, null, 1));
                _columnsApps.put("versionName", new jg.a("versionName", "TEXT", false, 0, null, 1));
                _columnsApps.put("url", new jg.a("url", "TEXT", false, 0, null, 1));
                _columnsApps.put("images", new jg.a("images", "TEXT", false, 0, null, 1));
                _columnsApps.put("apppackage", new jg.a("apppackage", "TEXT", false, 0, null, 1));
                _columnsApps.put("md5", new jg.a("md5", "TEXT", false, 0, null, 1));
                _columnsApps.put("product", new jg.a("product", "TEXT", false, 0, null, 1));
                HashSet<jg.b> _foreignKeysApps = new HashSet<>(0);
                HashSet<jg.d> _indicesApps = new HashSet<>(1);
                _indicesApps.add(new jg.d("index_apps2_apppackage", true, Arrays.asList("apppackage")));
                jg _infoApps = new jg("apps2", _columnsApps, _foreignKeysApps, _indicesApps);
                jg _existingApps = jg.a(db, "apps2");
                // The first mismatching table returns at once, so download is only checked once
                // apps2 has passed.
                if (!_infoApps.equals(_existingApps)) {
                    return new xf.b(false, "apps2(com.sellevia.promarket.data.local.entity.AppInfo).\n Expected:\n" + _infoApps + "\n Found:\n" + _existingApps);
                }
                // Eight entries, mirroring the download CREATE TABLE column for column.
                HashMap<String, jg.a> _columnsDownload = new HashMap<>(8);
                _columnsDownload.put("uid", new jg.a("uid", "INTEGER", true, 1, null, 1));
                _columnsDownload.put("timestamp", new jg.a("timestamp", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("path", new jg.a("path", "TEXT", false, 0, null, 1));
                _columnsDownload.put("downloadId", new jg.a("downloadId", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("apppackage", new jg.a("apppackage", "TEXT", false, 0, null, 1));
                _columnsDownload.put("versionCode", new jg.a("versionCode", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("status", new jg.a("status", "INTEGER", true, 0, null, 1));
                _columnsDownload.put("md5", new jg.a("md5", "TEXT", false, 0, null, 1));
                HashSet<jg.b> _foreignKeysDownload = new HashSet<>(0);
                HashSet<jg.d> _indicesDownload = new HashSet<>(1);
                _indicesDownload.add(new jg.d("index_download_apppackage", true, Arrays.asList("apppackage")));
                jg _infoDownload = new jg("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
                jg _existingDownload = jg.a(db, "download");
                if (!_infoDownload.equals(_existingDownload)) {
                    return new xf.b(false, "download(com.sellevia.promarket.data.local.entity.DownloadInfo).\n Expected:\n" + _infoDownload + "\n Found:\n" + _existingDownload);
                }
                // Reached only when both tables match exactly.
                return new xf.b(true, null);
            }
        }, "0b8069d1f6e87cc6bdea606a0553d783", "dc3c5e3601ab7623de9c513bf79664d4");
        qg.b.a config = qg.b.a(configuration.b);
        return configuration.a.a(config.c(configuration.c).b(roomOpenHelper).a());
    }

    @Override
    public sf e() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Names the same two tables created above; no shadow tables or views exist, hence the
        // empty maps.
        return new sf(this, _shadowTablesMap, _viewTables, "apps2", "download");
    }

    @Override // com.sellevia.promarket.data.local.db.AppDatabase
    public AppDao getDao() {
        // Fast path without the lock; volatile makes a published DAO visible to other threads.
        if (this._dao != null) {
            return this._dao;
        }
        synchronized (this) {
            // Rechecked under the lock so at most one AppDaoImpl is ever created.
            if (this._dao == null) {
                this._dao = new AppDaoImpl(this);
            }
            return this._dao;
        }
    }
}
