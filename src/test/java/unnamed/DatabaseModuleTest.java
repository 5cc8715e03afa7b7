/*
 * Tests DatabaseModule's database and AppDao on Robolectric's file system. Apps and downloads each
 * keep one row per package, with a later insert replacing the earlier row, and apps can be deleted
 * by category group. A file left at schema version 2 opens through the module's migrations with
 * its rows kept and the newer columns usable. Each test builds its database through open, and
 * tearDown closes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sellevia.promarket.data.local.db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDatabase database;

    private AppDao open() {
        DatabaseModule module = new DatabaseModule();
        database = module.createDatabase(context);
        return module.getAppDao(database);
    }

    @After
    public void tearDown() {
        if (database != null) database.close();
    }

    private static AppItem app(String pkg, String category, String title) {
        AppItem item = new AppItem();
        item.setPackageName(pkg);
        item.setCategory(category);
        item.setTitle(title);
        item.setIconUrl("https://www.market.example/icons/" + pkg + ".png");
        item.setScore(4.5);
        item.setVersionCode(12);
        return item;
    }

    @Test
    public void storesAppsOneRowPerPackageAndDeletesByCategory() {
        AppDao dao = open();
        // Inserting a.hot again with title Hot 2 leaves two rows, not three, and the popular query
        // returns the new title, so the second insert replaced the row for that package.
        dao.insertApps(Arrays.asList(app("a.hot", "popular", "Hot"), app("b.other", "tools", "Other")));
        dao.insertApps(Arrays.asList(app("a.hot", "popular", "Hot 2")));
        assertEquals(2, dao.getAllApps().size());
        assertEquals("Hot 2", dao.getPopularApps().get(0).getTitle());
        AppItem other = dao.getAppByPackage("b.other");
        assertEquals("https://www.market.example/icons/b.other.png", other.getIconUrl());
        assertEquals(4.5, other.getScore(), 0);
        assertEquals(12, other.getVersionCode());

        // deleteOtherApps removes only the tools row, deletePopularApps then removes the popular
        // one, and deleteAllApps clears a table that holds both kinds.
        dao.deleteOtherApps();
        assertNull(dao.getAppByPackage("b.other"));
        assertEquals(1, dao.getAllApps().size());
        dao.deletePopularApps();
        assertEquals(0, dao.getAllApps().size());
        dao.insertApps(Arrays.asList(app("a.hot", "popular", "Hot"), app("b.other", "tools", "Other")));
        dao.deleteAllApps();
        assertEquals(0, dao.getAllApps().size());
    }

    @Test
    public void storesDownloadsOneRowPerPackage() {
        AppDao dao = open();
        DownloadInfo info = new DownloadInfo();
        info.setAppPackage("a.hot");
        info.setDownloadId(7);
        info.setPath("/sdcard/a.apk");
        dao.insertDownload(info);
        info.setStatus(8);
        // The same DownloadInfo is inserted twice with only its status changed in between. One row
        // remains, with status 8 and the earlier downloadId and path.
        dao.insertDownload(info);
        assertEquals(1, dao.getAllDownloads().size());
        DownloadInfo stored = dao.getDownloadByPackage("a.hot");
        assertEquals(8, stored.getStatus());
        assertEquals(7, stored.getDownloadId());
        assertEquals("/sdcard/a.apk", stored.getPath());
        dao.deleteDownloadByPackage("a.hot");
        assertNull(dao.getDownloadByPackage("a.hot"));
    }

    @Test
    public void migratesVersion2To5() {
        // The old-schema file is created at the path for apps_db before open runs, and the
        // assertions below show the module opens this file instead of creating an empty one.
        File file = context.getDatabasePath("apps_db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The schema before MIGRATION_2_3: no md5 in either table, no product in apps2.
        old.execSQL("CREATE TABLE `apps2` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `update_time` TEXT, `category` TEXT, `provider` TEXT, `score` REAL NOT NULL, `icon` TEXT, `title` TEXT, `subject` TEXT, `size` TEXT, `details` TEXT, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `url` TEXT, `images` TEXT, `apppackage` TEXT)");
        old.execSQL("CREATE UNIQUE INDEX `index_apps2_apppackage` ON `apps2` (`apppackage`)");
        old.execSQL("CREATE TABLE `download` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `path` TEXT, `downloadId` INTEGER NOT NULL, `apppackage` TEXT, `versionCode` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        old.execSQL("CREATE UNIQUE INDEX `index_download_apppackage` ON `download` (`apppackage`)");
        // Only the NOT NULL columns plus package and title are filled in; every other column of
        // the old rows stays null.
        old.execSQL("INSERT INTO apps2 (score, versionCode, apppackage, title) VALUES (3.0, 4, 'c.old', 'Old')");
        old.execSQL("INSERT INTO download (timestamp, downloadId, apppackage, versionCode, status) VALUES (1, 9, 'c.old', 4, 2)");
        // Version 2 makes open run the module's migrations from 2 up to the current schema.
        old.setVersion(2);
        old.close();

        AppDao dao = open();
        AppItem kept = dao.getAppByPackage("c.old");
        assertEquals("Old", kept.getTitle());
        // The migrated row has no product value, because the column did not exist when the row was
        // written.
        assertNull(kept.getProduct());
        assertEquals(9, dao.getDownloadByPackage("c.old").getDownloadId());
        AppItem fresh = app("d.new", "popular", "New");
        // The new row fills md5 and product, columns the version 2 schema lacked, so inserting it
        // and reading it back shows the migrations added them.
        fresh.setMd5("abc");
        fresh.setProduct("f21pro");
        dao.insertApps(Arrays.asList(fresh));
        assertEquals("f21pro", dao.getAppByPackage("d.new").getProduct());
    }
}
