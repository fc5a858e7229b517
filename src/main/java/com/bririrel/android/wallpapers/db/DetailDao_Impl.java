/*
 * Reads and writes the wallpapers, categories and licenses tables through one RoomDatabase. Each
 * write method wraps its prepared adapter in its own transaction. One-off reads go through query,
 * which runs the SQL at once on the caller's thread. Observed reads go through liveQuery, which
 * keeps its statement and reruns it when the named table changes. getWallpaper and getWallpapers
 * share readWallpapers to turn rows into Wallpaper objects. The only state is the database and the
 * three adapters built in the constructor, each holding one SQL string and a bind method whose
 * positions must match it.
 */
package com.bririrel.android.wallpapers.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bririrel.android.wallpapers.vo.License;
import com.bririrel.android.wallpapers.vo.Wallpaper;
import com.bririrel.android.wallpapers.vo.WallpaperCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DetailDao_Impl implements DetailDao {
  /**
   * Every statement, transaction, query executor and invalidation tracker used here comes from
   * this database.
   */
  private final RoomDatabase __db;

  /**
   * With INSERT OR REPLACE, a row that clashes on a unique or primary key replaces the stored row
   * instead of failing, so storing the same categories again does not throw.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWallpaperCategory;

  private final EntityInsertionAdapter __insertionAdapterOfLicense;

  /**
   * The adapter fills the SET list and the WHERE id from one Wallpaper. bind writes the id into
   * both position 8 and position 12, so the row keeps its id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWallpaper;

  public DetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWallpaperCategory = new EntityInsertionAdapter<WallpaperCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `categories`(`wallpaper_id`,`category`,`language`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WallpaperCategory value) {
        // Positions 1 to 3 follow the column order in the INSERT above.
        stmt.bindLong(1, value.getWallpaperId());
        stmt.bindString(2, value.getCategory());
        stmt.bindString(3, value.getLanguage());
      }
    };
    this.__insertionAdapterOfLicense = new EntityInsertionAdapter<License>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `licenses`(`wallpaper_id`,`license`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, License value) {
        stmt.bindLong(1, value.getWallpaperId());
        stmt.bindString(2, value.getLicense());
      }
    };
    this.__updateAdapterOfWallpaper = new EntityDeletionOrUpdateAdapter<Wallpaper>(__db) {
      @Override
      public String createQuery() {
        // The SQL has twelve placeholders: 1 to 11 are the SET columns in this order, and 12 is
        // the WHERE id. Reordering either side without the other writes fields into the wrong
        // columns.
        return "UPDATE OR ABORT `wallpapers` SET `gridStart` = ?,`thumbStart` = ?,`fullStart` = ?,`total` = ?,`version` = ?,`unitLast` = ?,`file` = ?,`id` = ?,`link` = ?,`author` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wallpaper value) {
        stmt.bindString(1, value.getGridStart());
        stmt.bindString(2, value.getThumbStart());
        stmt.bindString(3, value.getFullStart());
        stmt.bindLong(4, value.getTotal());
        stmt.bindLong(5, value.getVersion());
        stmt.bindLong(6, value.getUnitLast());
        stmt.bindString(7, value.getFile());
        stmt.bindLong(8, value.getId());
        // link, author and name are the columns that can hold null, so they go through
        // bindNullable. The other string columns go straight to bindString.
        bindNullable(stmt, 9, value.getLink());
        bindNullable(stmt, 10, value.getAuthor());
        bindNullable(stmt, 11, value.getName());
        // If no row has this id, the update changes nothing and raises no error.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  /**
   * Android's SQLite bindString rejects a null value. This helper binds SQL NULL in its place, so
   * a Wallpaper without a link, author or name can still be updated.
   */
  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(List<WallpaperCategory> categories) {
    // setTransactionSuccessful is reached only if every row was inserted. endTransaction then
    // commits; if an insert throws, the whole list is rolled back, so no partial list is ever
    // stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWallpaperCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLicenses(List<License> licenses) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLicense.insert(licenses);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWallpaper(Wallpaper wallpaper) {
    __db.beginTransaction();
    try {
      // handle binds this wallpaper and runs the UPDATE once, inside the transaction opened above.
      __updateAdapterOfWallpaper.handle(wallpaper);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Wallpaper> getWallpaper(int wallpaperId) {
    // acquire takes a pooled statement with one argument slot. This statement stays with the
    // LiveData for its whole life, and liveQuery's finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wallpapers  WHERE id = ?", 1);
    _statement.bindLong(1, wallpaperId);
    // If no row matches, the LiveData holds null rather than an empty list. It emits again when
    // any write touches wallpapers, for example updateWallpaper.
    return liveQuery(_statement, "wallpapers", cursor -> {
      final List<Wallpaper> _list = readWallpapers(cursor);
      return _list.isEmpty() ? null : _list.get(0);
    });
  }

  @Override
  public LiveData<List<License>> getTheLicenses(int wallpaperId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM licenses  WHERE wallpaper_id = ?", 1);
    _statement.bindLong(1, wallpaperId);
    return liveQuery(_statement, "licenses", cursor -> {
      // getColumnIndexOrThrow throws if the column is missing from the result. The indexes are
      // looked up once per cursor, not once per row.
      final int _cursorIndexOfWallpaperId = cursor.getColumnIndexOrThrow("wallpaper_id");
      final int _cursorIndexOfLicense = cursor.getColumnIndexOrThrow("license");
      // The list is sized to the row count, so an empty result gives an empty list, never null.
      final List<License> _result = new ArrayList<License>(cursor.getCount());
      while(cursor.moveToNext()) {
        _result.add(new License(cursor.getInt(_cursorIndexOfWallpaperId), cursor.getString(_cursorIndexOfLicense)));
      }
      return _result;
    });
  }

  @Override
  public LiveData<List<WallpaperCategory>> getTheCategories(int wallpaperId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM categories  WHERE wallpaper_id = ?", 1);
    _statement.bindLong(1, wallpaperId);
    return liveQuery(_statement, "categories", cursor -> {
      final int _cursorIndexOfWallpaperId = cursor.getColumnIndexOrThrow("wallpaper_id");
      final int _cursorIndexOfCategory = cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfLanguage = cursor.getColumnIndexOrThrow("language");
      final List<WallpaperCategory> _result = new ArrayList<WallpaperCategory>(cursor.getCount());
      while(cursor.moveToNext()) {
        _result.add(new WallpaperCategory(cursor.getInt(_cursorIndexOfWallpaperId), cursor.getString(_cursorIndexOfCategory), cursor.getString(_cursorIndexOfLanguage)));
      }
      return _result;
    });
  }

  @Override
  public List<String> getFiles() {
    // This statement has zero arguments. query releases it after reading, unlike the observed
    // reads above.
    return query(RoomSQLiteQuery.acquire("SELECT file FROM wallpapers", 0), cursor -> {
      final List<String> _result = new ArrayList<String>(cursor.getCount());
      while(cursor.moveToNext()) {
        // Index 0 is file, the only selected column.
        _result.add(cursor.getString(0));
      }
      return _result;
    });
  }

  @Override
  public int getCount() {
    return query(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM wallpapers", 0),
        cursor -> cursor.moveToFirst() ? cursor.getInt(0) : 0);
  }

  @Override
  public List<Wallpaper> getWallpapers() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM wallpapers", 0), DetailDao_Impl::readWallpapers);
  }

  /**
   * Lets the same row-reading lambda serve both query and liveQuery.
   */
  private interface CursorReader<T> {
    T read(Cursor cursor);
  }

  /**
   * Runs the query now; the cursor is closed and the statement released even if reading throws.
   */
  private <T> T query(RoomSQLiteQuery _statement, CursorReader<T> reader) {
    // The query runs on the calling thread. Room refuses the main thread unless the database
    // allows it, which is why the test helpers wrap these reads in onIo.
    final Cursor _cursor = __db.query(_statement);
    try {
      return reader.read(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the query on Room's query executor when observed, and again whenever the table changes.
   */
  private <T> LiveData<T> liveQuery(final RoomSQLiteQuery _statement, final String table,
      final CursorReader<T> reader) {
    // ComputableLiveData calls compute on the executor when the LiveData becomes active and again
    // after each invalidate(). getLiveData returns the value that the callers observe.
    return new ComputableLiveData<T>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected T compute() {
        // The observer is created on the first compute only, so each LiveData registers once. The
        // tracker holds it weakly, and this field keeps it reachable for as long as the
        // ComputableLiveData is.
        if (_observer == null) {
          _observer = new Observer(table) {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the watched table schedules another compute with the same statement.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement is not released here, because every later compute reuses it with the same
        // bound argument. Only the cursor is closed each time.
        final Cursor _cursor = __db.query(_statement);
        try {
          return reader.read(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back only when this object is garbage collected, since until
        // then another compute may still need it.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Five columns feed the Wallpaper constructor: file, id, link, author and name. The six paging
   * and version columns are set afterwards. getString gives null for SQL NULL, so a missing link,
   * author or name reads back as null.
   */
  private static List<Wallpaper> readWallpapers(Cursor cursor) {
    final int _cursorIndexOfGridStart = cursor.getColumnIndexOrThrow("gridStart");
    final int _cursorIndexOfThumbStart = cursor.getColumnIndexOrThrow("thumbStart");
    final int _cursorIndexOfFullStart = cursor.getColumnIndexOrThrow("fullStart");
    final int _cursorIndexOfTotal = cursor.getColumnIndexOrThrow("total");
    final int _cursorIndexOfVersion = cursor.getColumnIndexOrThrow("version");
    final int _cursorIndexOfUnitLast = cursor.getColumnIndexOrThrow("unitLast");
    final int _cursorIndexOfFile = cursor.getColumnIndexOrThrow("file");
    final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfLink = cursor.getColumnIndexOrThrow("link");
    final int _cursorIndexOfAuthor = cursor.getColumnIndexOrThrow("author");
    final int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
    final List<Wallpaper> _result = new ArrayList<Wallpaper>(cursor.getCount());
    while(cursor.moveToNext()) {
      final Wallpaper _item = new Wallpaper(cursor.getString(_cursorIndexOfFile), cursor.getInt(_cursorIndexOfId),
          cursor.getString(_cursorIndexOfLink), cursor.getString(_cursorIndexOfAuthor), cursor.getString(_cursorIndexOfName));
      _item.setGridStart(cursor.getString(_cursorIndexOfGridStart));
      _item.setThumbStart(cursor.getString(_cursorIndexOfThumbStart));
      _item.setFullStart(cursor.getString(_cursorIndexOfFullStart));
      _item.setTotal(cursor.getInt(_cursorIndexOfTotal));
      _item.setVersion(cursor.getInt(_cursorIndexOfVersion));
      _item.setUnitLast(cursor.getInt(_cursorIndexOfUnitLast));
      _result.add(_item);
    }
    return _result;
  }
}
