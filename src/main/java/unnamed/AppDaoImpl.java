/*
 * Turns app catalog and download records into SQLite rows and back. Two insertion adapters bind
 * entity fields to INSERT OR REPLACE statements, four shared delete statements clear rows by
 * category or by package, and five read methods map cursor columns back onto new AppItem and
 * DownloadInfo objects. The adapters and statements are built once in the constructor against the
 * same RoomDatabase and reused on later calls. List reads return an empty list when nothing
 * matches, and the single-row lookups return null. Each statement or query a method acquires is
 * released in a finally block.
 */
package unnamed;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps AppItem rows of table apps2 and DownloadInfo rows of table download to and from SQLite.
 * Every write runs between database.beginTransaction() and the database.endTransaction() in its
 * finally block, and setTransactionSuccessful() is reached only when the write did not throw.
 */
public final class AppDaoImpl implements AppDao {
  /**
   * The one database that every adapter, delete statement and query in this class is created
   * against and runs on.
   */
  public final RoomDatabase database;

  /**
   * Writes AppItem objects as rows of apps2. It is built once, so its compiled INSERT can be
   * reused by later insertApps calls.
   */
  public final EntityInsertionAdapter<AppItem> appInsertionAdapter;

  public final EntityInsertionAdapter<DownloadInfo> downloadInsertionAdapter;

  /**
   * Each SharedSQLiteStatement compiles its SQL only when first acquired, and gives the same
   * compiled statement out again after release(). That is why each delete method pairs acquire()
   * with release().
   */
  public final SharedSQLiteStatement deleteAllStatement;

  public final SharedSQLiteStatement deletePopularStatement;

  public final SharedSQLiteStatement deleteOtherStatement;

  public final SharedSQLiteStatement deleteDownloadStatement;

  /**
   * Only stores the database and builds the adapter and statement objects. No SQL is compiled or
   * run until a method first uses one of them.
   */
  public AppDaoImpl(RoomDatabase database) {
    this.database = database;
    this.appInsertionAdapter = new EntityInsertionAdapter<AppItem>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, AppItem entity) {
        // Bind positions are 1-based and must follow the column list in createQuery() exactly. Adding,
        // removing or reordering a column means changing both places, or values land in the wrong
        // columns.
        statement.bindLong(1, entity.uid);
        // bindString does not accept null, so each nullable String column is checked first and
        // written as SQL NULL when its getter returns null. The read methods hand that NULL back
        // as a null String through getString.
        if (entity.getUpdateTime() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUpdateTime());
        }
        if (entity.getCategory() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCategory());
        }
        if (entity.getProvider() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProvider());
        }
        // score, and below it versionCode, go through bindDouble and bindLong with no null branch,
        // so they are always written as numbers.
        statement.bindDouble(5, entity.getScore());
        if (entity.getIconUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getIconUrl());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTitle());
        }
        if (entity.getSubject() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSubject());
        }
        if (entity.getSize() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSize());
        }
        if (entity.getDetails() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getDetails());
        }
        // versionCode is widened to the long that bindLong takes; the read methods narrow it back
        // with getInt.
        statement.bindLong(11, entity.getVersionCode());
        if (entity.getVersionName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getVersionName());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getUrl());
        }
        if (entity.getImages() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getImages());
        }
        if (entity.getPackageName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPackageName());
        }
        if (entity.getMd5() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getMd5());
        }
        if (entity.getProduct() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getProduct());
        }
      }

      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row that conflicts with the new one on a
        // uniqueness constraint, then writes the new row. nullif(?, 0) turns a bound uid of 0 into
        // NULL, while any other uid is kept. For example, uid 0 is written as NULL, and uid 12 is
        // written as 12, replacing an existing row with uid 12 if uid is a unique key.
        return "INSERT OR REPLACE INTO `apps2` (`uid`,`update_time`,`category`,`provider`,`score`,`icon`,`title`,`subject`,`size`,`details`,`versionCode`,`versionName`,`url`,`images`,`apppackage`,`md5`,`product`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Writes DownloadInfo objects as rows of download. It uses the same conflict rule and the same
    // handling of a zero uid as appInsertionAdapter.
    this.downloadInsertionAdapter = new EntityInsertionAdapter<DownloadInfo>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, DownloadInfo entity) {
        // uid is bound first to match the leading nullif(?, 0) placeholder in createQuery().
        statement.bindLong(1, entity.uid);
        // timestamp and downloadId are bound as longs and read back with getLong, so both keep
        // their full 64-bit range.
        statement.bindLong(2, entity.getTimestamp());
        if (entity.getPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPath());
        }
        statement.bindLong(4, entity.getDownloadId());
        if (entity.getAppPackage() == null) {
          // apppackage is the column that deleteDownloadStatement and getDownloadByPackage match
          // on.
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppPackage());
        }
        statement.bindLong(6, entity.getVersionCode());
        // status is written as a plain integer; nothing here limits its range.
        statement.bindLong(7, entity.getStatus());
        if (entity.getMd5() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getMd5());
        }
      }

      @Override
      public String createQuery() {
        // Eight columns take eight placeholders. Their order is the bind order used in bind()
        // above, so md5, for example, is position 8.
        return "INSERT OR REPLACE INTO `download` (`uid`,`timestamp`,`path`,`downloadId`,`apppackage`,`versionCode`,`status`,`md5`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this clears every apps2 row whatever its category, including rows
        // whose category is NULL.
        final String _query = "DELETE FROM apps2";
        return _query;
      }
    };
    this.deletePopularStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // A row is removed only when its stored category equals the literal 'popular' exactly.
        final String _query = "DELETE FROM apps2 where category = 'popular'";
        return _query;
      }
    };
    this.deleteOtherStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // For a row whose category is NULL, category != 'popular' evaluates to NULL rather than
        // true. Such a row is therefore removed by neither this statement nor
        // deletePopularStatement; only deleteAllStatement clears it. For example, with categories
        // 'popular', 'games' and NULL, this statement deletes only the 'games' row.
        final String _query = "DELETE FROM apps2 where category != 'popular'";
        return _query;
      }
    };
    this.deleteDownloadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The single placeholder is position 1, which deleteDownloadByPackage fills before each
        // run.
        final String _query = "DELETE FROM download where apppackage = ?";
        return _query;
      }
    };
  }

  /**
   * Stores one download record, replacing a conflicting row. assertNotSuspendingTransaction() is
   * Room's check against running this blocking method inside a suspending transaction; it throws
   * before any write starts.
   */
  @Override
  public void insertDownload(final DownloadInfo download) {
    // The finally block runs endTransaction() whether the insert succeeded or threw.
    // setTransactionSuccessful() is skipped when the insert throws.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      downloadInsertionAdapter.insert(download);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Writes every item in one transaction, so an exception partway through rolls back the items
   * already written. The returned array holds one row id per item, in list order: three items give
   * a length-3 array and an empty list gives a length-0 array.
   */
  @Override
  public long[] insertApps(final List<AppItem> apps) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The result is captured before setTransactionSuccessful(), so it is returned only after
      // setTransactionSuccessful() has been reached.
      long[] _result = appInsertionAdapter.insertAndReturnIdsArray(apps);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Clears apps2 in its own transaction and leaves the download table untouched.
   */
  @Override
  public void deleteAllApps() {
    database.assertNotSuspendingTransaction();
    // The statement is taken before the work starts and passed back to release() in the finally
    // block, after endTransaction(). This happens even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, and this method discards that
      // count; the same holds for the other delete methods.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Removes only the rows whose category is exactly 'popular'. Every other row stays, including
   * rows with a NULL category.
   */
  @Override
  public void deletePopularApps() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deletePopularStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deletePopularStatement.release(_stmt);
    }
  }

  /**
   * Removes the rows whose category is non-null and not 'popular'. After both this method and
   * deletePopularApps, the rows with a NULL category still remain.
   */
  @Override
  public void deleteOtherApps() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteOtherStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteOtherStatement.release(_stmt);
    }
  }

  /**
   * Removes every download row for one package. The argument is bound at position 1 before the
   * transaction begins. A null argument is bound as NULL, and apppackage = NULL is never true, so
   * it deletes nothing.
   */
  @Override
  public void deleteDownloadByPackage(final String appPackage) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteDownloadStatement.acquire();
    if (appPackage == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, appPackage);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteDownloadStatement.release(_stmt);
    }
  }

  /**
   * Reads every apps2 row into a new AppItem. The query has no ORDER BY, so the order is whatever
   * SQLite returns. An empty table gives an empty list, never null.
   */
  @Override
  public List<AppItem> getAllApps() {
    final String _sql = "SELECT * FROM apps2";
    // acquire takes the SQL and its argument count, here 0. release() in the finally block hands
    // the query object back for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal, so rows are read from the live cursor until it is closed.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, because SELECT * fixes no
      // order in code. getColumnIndexOrThrow throws when a column is missing, so a renamed column
      // fails here instead of yielding wrong values.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "apppackage");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
      // getCount() sizes the list up front, so it does not have to grow as rows are added.
      final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext() lands on row 0. The loop
      // ends when moveToNext() returns false after the last row, and an empty result never enters
      // the body.
      while(_cursor.moveToNext()) {
        final AppItem _item;
        _item = new AppItem();
        final int _tmpUid;
        // uid is bound with bindLong but read with getInt, so it comes back unchanged only while
        // it fits in an int.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        final String _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdate_time);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpProvider;
        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
        _item.setProvider(_tmpProvider);
        final double _tmpScore;
        _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
        _item.setScore(_tmpScore);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIconUrl(_tmpIcon);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _item.setSubject(_tmpSubject);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpDetails;
        _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
        _item.setDetails(_tmpDetails);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _item.setImages(_tmpImages);
        final String _tmpApp_package;
        _tmpApp_package = _cursor.getString(_cursorIndexOfAppPackage);
        _item.setPackageName(_tmpApp_package);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpProduct;
        _tmpProduct = _cursor.getString(_cursorIndexOfProduct);
        _item.setProduct(_tmpProduct);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and release() is called in finally, so both happen even when reading
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps columns the same way getAllApps does, but the query keeps only rows whose category is
   * exactly 'popular', so NULL-category rows never match. Each read method maps its columns by
   * itself, so a column change must be made here, in getAllApps and in getAppByPackage alike.
   */
  @Override
  public List<AppItem> getPopularApps() {
    final String _sql = "SELECT * FROM apps2 WHERE category = 'popular'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "apppackage");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
      // The list is sized from the filtered row count, so it holds just the popular rows.
      final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppItem _item;
        _item = new AppItem();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        final String _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getString(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdate_time);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpProvider;
        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
        _item.setProvider(_tmpProvider);
        final double _tmpScore;
        _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
        _item.setScore(_tmpScore);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIconUrl(_tmpIcon);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _item.setSubject(_tmpSubject);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpDetails;
        _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
        _item.setDetails(_tmpDetails);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.setVersionName(_tmpVersionName);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _item.setImages(_tmpImages);
        final String _tmpApp_package;
        _tmpApp_package = _cursor.getString(_cursorIndexOfAppPackage);
        _item.setPackageName(_tmpApp_package);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpProduct;
        _tmpProduct = _cursor.getString(_cursorIndexOfProduct);
        _item.setProduct(_tmpProduct);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one download by package name. The method returns null when no row has that name. It
   * also returns null for a null argument, because NULL is bound and apppackage = NULL never
   * matches.
   */
  @Override
  public DownloadInfo getDownloadByPackage(final String appPackage) {
    final String _sql = "SELECT * FROM download WHERE apppackage = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appPackage);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "apppackage");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final DownloadInfo _result;
      // Only the first row is read. If several rows share the package, the query has no ORDER BY,
      // so SQLite decides which row comes first, and the other rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DownloadInfo();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.uid = _tmpUid;
        final long _tmpTimestamp;
        // Read with getLong to match the long that downloadInsertionAdapter binds.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final String _tmpApp_package;
        _tmpApp_package = _cursor.getString(_cursorIndexOfAppPackage);
        _result.setAppPackage(_tmpApp_package);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.setVersionCode(_tmpVersionCode);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds one apps2 row by package, mapped as in getAllApps. It returns null for an unknown
   * package or a null argument, and reads only the first row when several match.
   */
  @Override
  public AppItem getAppByPackage(final String appPackage) {
    final String _sql = "SELECT * FROM apps2 WHERE apppackage = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appPackage);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "apppackage");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "product");
      final AppItem _result;
      // As in getDownloadByPackage, moveToFirst() returning false leaves the result null.
      if(_cursor.moveToFirst()) {
        _result = new AppItem();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.uid = _tmpUid;
        final String _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdate_time);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpProvider;
        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
        _result.setProvider(_tmpProvider);
        final double _tmpScore;
        _tmpScore = _cursor.getDouble(_cursorIndexOfScore);
        _result.setScore(_tmpScore);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIconUrl(_tmpIcon);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _result.setSubject(_tmpSubject);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final String _tmpDetails;
        _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
        _result.setDetails(_tmpDetails);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.setVersionCode(_tmpVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        _result.setVersionName(_tmpVersionName);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpImages;
        _tmpImages = _cursor.getString(_cursorIndexOfImages);
        _result.setImages(_tmpImages);
        final String _tmpApp_package;
        _tmpApp_package = _cursor.getString(_cursorIndexOfAppPackage);
        _result.setPackageName(_tmpApp_package);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
        final String _tmpProduct;
        _tmpProduct = _cursor.getString(_cursorIndexOfProduct);
        _result.setProduct(_tmpProduct);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every download row, in no set order, mapping fields as getDownloadByPackage does. An
   * empty table gives an empty list.
   */
  @Override
  public List<DownloadInfo> getAllDownloads() {
    final String _sql = "SELECT * FROM download";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfAppPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "apppackage");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      // Sized from the row count, the same way getAllApps sizes its list.
      final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadInfo _item;
        _item = new DownloadInfo();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final String _tmpApp_package;
        _tmpApp_package = _cursor.getString(_cursorIndexOfAppPackage);
        _item.setAppPackage(_tmpApp_package);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.setVersionCode(_tmpVersionCode);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
