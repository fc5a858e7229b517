/*
 * Room database implementation that sets up, checks and empties a local SQLite store of
 * wallpapers, plus the per-wallpaper categories, licenses and ordering rows that cascade from it,
 * and a separate rates table. createOpenHelper wires a RoomOpenHelper delegate that creates the
 * schema on a fresh file, validates it after a migration, and turns on foreign keys at every open.
 * The same five table names are registered with the invalidation tracker, emptied by
 * clearAllTables and dropped by dropAllTables. The two DAO accessors each build their
 * implementation once, on first use, with double-checked locking over this instance.
 */
package com.bririrel.android.wallpapers.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WallpaperDb_Impl extends WallpaperDb {
  // Volatile so that a thread taking the unlocked fast path in wallpapers() sees a fully
  // constructed DAO published by another thread.
  private volatile WallpaperDao _wallpaperDao;

  // Lazily created DetailDao, published under the same volatile double-checked scheme as
  // _wallpaperDao.
  private volatile DetailDao _detailDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed to Delegate is the schema version. The first string after the delegate is the
    // identity value that createAllTables writes into room_master_table, so the stored row and
    // this argument must stay equal.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the sole primary key. link, author and name are the only nullable columns, which
        // validateMigration mirrors with notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wallpapers` (`gridStart` TEXT NOT NULL, `thumbStart` TEXT NOT NULL, `fullStart` TEXT NOT NULL, `total` INTEGER NOT NULL, `version` INTEGER NOT NULL, `unitLast` INTEGER NOT NULL, `file` TEXT NOT NULL, `id` INTEGER NOT NULL, `link` TEXT, `author` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
        // The primary key is category alone, so a given category string can exist in only one row,
        // whichever wallpaper it belongs to. Deleting a wallpaper deletes its category rows
        // through the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`wallpaper_id` INTEGER NOT NULL, `category` TEXT NOT NULL, `language` TEXT NOT NULL, PRIMARY KEY(`category`), FOREIGN KEY(`wallpaper_id`) REFERENCES `wallpapers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on the foreign key column, so cascade deletes and lookups by wallpaper_id need not
        // scan the whole table.
        _db.execSQL("CREATE  INDEX `index_categories_wallpaper_id` ON `categories` (`wallpaper_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `licenses` (`wallpaper_id` INTEGER NOT NULL, `license` TEXT NOT NULL, PRIMARY KEY(`license`), FOREIGN KEY(`wallpaper_id`) REFERENCES `wallpapers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_licenses_wallpaper_id` ON `licenses` (`wallpaper_id`)");
        // position is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ever-increasing
        // values in insert order. It is not declared NOT NULL, which is why validateMigration
        // expects notNull false for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `worder` (`wallpaper_id` INTEGER NOT NULL, `category` TEXT NOT NULL, `position` INTEGER PRIMARY KEY AUTOINCREMENT, FOREIGN KEY(`wallpaper_id`) REFERENCES `wallpapers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_worder_wallpaper_id` ON `worder` (`wallpaper_id`)");
        // rates has one row per tab. The unique index on the same column is also part of the
        // expected schema and must exist for validation to pass.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rates` (`tab` TEXT NOT NULL, `last` INTEGER NOT NULL, PRIMARY KEY(`tab`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_rates_tab` ON `rates` (`tab`)");
        // Row 42 of room_master_table holds the schema identity value checked on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8538c2217f40f75bdaf6bc1e8faa9bd4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five data tables but leaves room_master_table. createAllTables can then
        // rebuild the schema and overwrite the identity row.
        _db.execSQL("DROP TABLE IF EXISTS `wallpapers`");
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `licenses`");
        _db.execSQL("DROP TABLE IF EXISTS `worder`");
        _db.execSQL("DROP TABLE IF EXISTS `rates`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the null check guards the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored before the callbacks run, so code they trigger through this database
        // object already has a connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the five registered tables on this connection before user
        // onOpen callbacks run.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, builds the expected TableInfo and compares it with TableInfo.read of the
        // live file. The first mismatch throws IllegalStateException showing both, so later tables
        // are not checked. Column arguments are name, type, notNull and primary key position,
        // where 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsWallpapers = new HashMap<String, TableInfo.Column>(11);
        _columnsWallpapers.put("gridStart", new TableInfo.Column("gridStart", "TEXT", true, 0));
        _columnsWallpapers.put("thumbStart", new TableInfo.Column("thumbStart", "TEXT", true, 0));
        _columnsWallpapers.put("fullStart", new TableInfo.Column("fullStart", "TEXT", true, 0));
        _columnsWallpapers.put("total", new TableInfo.Column("total", "INTEGER", true, 0));
        _columnsWallpapers.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsWallpapers.put("unitLast", new TableInfo.Column("unitLast", "INTEGER", true, 0));
        _columnsWallpapers.put("file", new TableInfo.Column("file", "TEXT", true, 0));
        // Position 1 marks id as the first and only primary key column.
        _columnsWallpapers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWallpapers.put("link", new TableInfo.Column("link", "TEXT", false, 0));
        _columnsWallpapers.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsWallpapers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWallpapers = new HashSet<TableInfo.ForeignKey>(0);
        // wallpapers declares no foreign keys or indices, so the live table must also have none
        // for equals to pass.
        final HashSet<TableInfo.Index> _indicesWallpapers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWallpapers = new TableInfo("wallpapers", _columnsWallpapers, _foreignKeysWallpapers, _indicesWallpapers);
        final TableInfo _existingWallpapers = TableInfo.read(_db, "wallpapers");
        if (! _infoWallpapers.equals(_existingWallpapers)) {
          throw new IllegalStateException("Migration didn't properly handle wallpapers(com.bririrel.android.wallpapers.vo.Wallpaper).\n"
                  + " Expected:\n" + _infoWallpapers + "\n"
                  + " Found:\n" + _existingWallpapers);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsCategories.put("wallpaper_id", new TableInfo.Column("wallpaper_id", "INTEGER", true, 0));
        _columnsCategories.put("category", new TableInfo.Column("category", "TEXT", true, 1));
        _columnsCategories.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, ON DELETE action, ON UPDATE action, local columns and
        // referenced columns, matching the CREATE TABLE text above.
        _foreignKeysCategories.add(new TableInfo.ForeignKey("wallpapers", "CASCADE", "NO ACTION",Arrays.asList("wallpaper_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
        _indicesCategories.add(new TableInfo.Index("index_categories_wallpaper_id", false, Arrays.asList("wallpaper_id")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          throw new IllegalStateException("Migration didn't properly handle categories(com.bririrel.android.wallpapers.vo.WallpaperCategory).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsLicenses = new HashMap<String, TableInfo.Column>(2);
        _columnsLicenses.put("wallpaper_id", new TableInfo.Column("wallpaper_id", "INTEGER", true, 0));
        _columnsLicenses.put("license", new TableInfo.Column("license", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLicenses = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysLicenses.add(new TableInfo.ForeignKey("wallpapers", "CASCADE", "NO ACTION",Arrays.asList("wallpaper_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLicenses = new HashSet<TableInfo.Index>(1);
        _indicesLicenses.add(new TableInfo.Index("index_licenses_wallpaper_id", false, Arrays.asList("wallpaper_id")));
        final TableInfo _infoLicenses = new TableInfo("licenses", _columnsLicenses, _foreignKeysLicenses, _indicesLicenses);
        final TableInfo _existingLicenses = TableInfo.read(_db, "licenses");
        if (! _infoLicenses.equals(_existingLicenses)) {
          throw new IllegalStateException("Migration didn't properly handle licenses(com.bririrel.android.wallpapers.vo.License).\n"
                  + " Expected:\n" + _infoLicenses + "\n"
                  + " Found:\n" + _existingLicenses);
        }
        final HashMap<String, TableInfo.Column> _columnsWorder = new HashMap<String, TableInfo.Column>(3);
        _columnsWorder.put("wallpaper_id", new TableInfo.Column("wallpaper_id", "INTEGER", true, 0));
        _columnsWorder.put("category", new TableInfo.Column("category", "TEXT", true, 0));
        // notNull is false here because the INTEGER PRIMARY KEY column was not declared NOT NULL.
        _columnsWorder.put("position", new TableInfo.Column("position", "INTEGER", false, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorder = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysWorder.add(new TableInfo.ForeignKey("wallpapers", "CASCADE", "NO ACTION",Arrays.asList("wallpaper_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesWorder = new HashSet<TableInfo.Index>(1);
        _indicesWorder.add(new TableInfo.Index("index_worder_wallpaper_id", false, Arrays.asList("wallpaper_id")));
        final TableInfo _infoWorder = new TableInfo("worder", _columnsWorder, _foreignKeysWorder, _indicesWorder);
        final TableInfo _existingWorder = TableInfo.read(_db, "worder");
        if (! _infoWorder.equals(_existingWorder)) {
          throw new IllegalStateException("Migration didn't properly handle worder(com.bririrel.android.wallpapers.vo.WallpaperOrder).\n"
                  + " Expected:\n" + _infoWorder + "\n"
                  + " Found:\n" + _existingWorder);
        }
        final HashMap<String, TableInfo.Column> _columnsRates = new HashMap<String, TableInfo.Column>(2);
        _columnsRates.put("tab", new TableInfo.Column("tab", "TEXT", true, 1));
        _columnsRates.put("last", new TableInfo.Column("last", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRates = new HashSet<TableInfo.Index>(1);
        // The true flag marks index_rates_tab as UNIQUE, matching CREATE UNIQUE INDEX.
        _indicesRates.add(new TableInfo.Index("index_rates_tab", true, Arrays.asList("tab")));
        final TableInfo _infoRates = new TableInfo("rates", _columnsRates, _foreignKeysRates, _indicesRates);
        final TableInfo _existingRates = TableInfo.read(_db, "rates");
        if (! _infoRates.equals(_existingRates)) {
          throw new IllegalStateException("Migration didn't properly handle rates(com.bririrel.android.wallpapers.vo.WallpaperRate).\n"
                  + " Expected:\n" + _infoRates + "\n"
                  + " Found:\n" + _existingRates);
        }
      }
    }, "8538c2217f40f75bdaf6bc1e8faa9bd4", "ba655540f9e90e32cbfde27e60d90b40");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper. No database file is opened until a
    // readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Table names must match the created tables exactly, or observers of that table are never
    // notified.
    return new InvalidationTracker(this, "wallpapers","categories","licenses","worder","rates");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, deleting wallpapers also cascades into categories, licenses and
      // worder. The later DELETEs then clear any rows left over. With foreign keys off, each
      // DELETE alone empties its table.
      _db.execSQL("DELETE FROM `wallpapers`");
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `licenses`");
      _db.execSQL("DELETE FROM `worder`");
      _db.execSQL("DELETE FROM `rates`");
      // Reached only if every DELETE succeeded. Otherwise endTransaction rolls the whole clear
      // back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, and the transaction is ended before foreign keys are
      // turned back on.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint is issued as a query for its side effect, and the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still holds an outer
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WallpaperDao wallpapers() {
    // Fast path with no locking once the DAO exists.
    if (_wallpaperDao != null) {
      return _wallpaperDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so that two threads racing past the first check still create
        // only one instance.
        if(_wallpaperDao == null) {
          _wallpaperDao = new WallpaperDao_Impl(this);
        }
        return _wallpaperDao;
      }
    }
  }

  @Override
  public DetailDao wallpapersDetail() {
    // Same double-checked lazy creation as wallpapers(), guarded by the same monitor on this
    // instance.
    if (_detailDao != null) {
      return _detailDao;
    } else {
      synchronized(this) {
        if(_detailDao == null) {
          _detailDao = new DetailDao_Impl(this);
        }
        return _detailDao;
      }
    }
  }
}
