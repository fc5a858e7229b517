/*
 * Room-backed data access for three tables: wallpapers, per-category ordering rows in worder, and
 * per-tab timestamps in rates, plus deletes on licenses and categories. The constructor builds the
 * insertion adapters and shared delete statements once over the same RoomDatabase. Every write
 * runs inside its own transaction, and each shared statement is released after the transaction
 * ends. Read methods bind a category or tab string, query, and return the first column or 0.
 * wallpapersByTab joins wallpapers to worder by position and hands back a paging factory whose
 * sources watch both tables.
 */
package com.bririrel.android.wallpapers.db;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bririrel.android.wallpapers.vo.Wallpaper;
import com.bririrel.android.wallpapers.vo.WallpaperOrder;
import com.bririrel.android.wallpapers.vo.WallpaperRate;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields use the raw EntityInsertionAdapter type, so passing typed lists to insert
 * raises unchecked warnings, which this silences.
 */
@SuppressWarnings("unchecked")
public final class WallpaperDao_Impl implements WallpaperDao {
  /**
   * The single database every adapter, shared statement and query below runs against; it also owns
   * the transactions the write methods open.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfWallpaper;

  private final EntityInsertionAdapter __insertionAdapterOfWallpaperOrder;

  private final EntityInsertionAdapter __insertionAdapterOfWallpaperRate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTab;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByRate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByOrder;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLicense;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCategory;

  public WallpaperDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR IGNORE means a wallpaper row that breaks a uniqueness constraint is skipped, so the
    // stored row keeps its old values, unlike the OR REPLACE used for worder and rates.
    this.__insertionAdapterOfWallpaper = new EntityInsertionAdapter<Wallpaper>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `wallpapers`(`gridStart`,`thumbStart`,`fullStart`,`total`,`version`,`unitLast`,`file`,`id`,`link`,`author`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wallpaper value) {
        // Bind indexes 1 to 11 must match the column order in createQuery. Android statements
        // reject a null passed to bindString, so each nullable string goes through bindNull
        // instead.
        if (value.getGridStart() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGridStart());
        }
        if (value.getThumbStart() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getThumbStart());
        }
        if (value.getFullStart() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFullStart());
        }
        // total, version and unitLast are read as ints and widened to long for binding; they are
        // never null.
        stmt.bindLong(4, value.getTotal());
        stmt.bindLong(5, value.getVersion());
        stmt.bindLong(6, value.getUnitLast());
        if (value.getFile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFile());
        }
        stmt.bindLong(8, value.getId());
        if (value.getLink() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLink());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAuthor());
        }
        if (value.getName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getName());
        }
      }
    };
    // OR REPLACE makes a conflicting worder row overwrite the existing one, so inserting the same
    // pairing again updates its position instead of failing.
    this.__insertionAdapterOfWallpaperOrder = new EntityInsertionAdapter<WallpaperOrder>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `worder`(`wallpaper_id`,`category`,`position`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WallpaperOrder value) {
        stmt.bindLong(1, value.getWallpaperId());
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
        // position is a boxed value that may be null, and it is bound as a long only when present.
        if (value.getPosition() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getPosition());
        }
      }
    };
    // OR REPLACE lets insertRate overwrite the stored last value for a tab when the new row
    // conflicts with the old one.
    this.__insertionAdapterOfWallpaperRate = new EntityInsertionAdapter<WallpaperRate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `rates`(`tab`,`last`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WallpaperRate value) {
        if (value.getTab() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTab());
        }
        stmt.bindLong(2, value.getLast());
      }
    };
    // This statement has no WHERE clause, so it empties the whole wallpapers table whatever tab
    // the caller means.
    this.__preparedStmtOfDeleteByTab = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wallpapers";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rates WHERE tab = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite treats == the same as =, so this removes every ordering row for the bound
        // category.
        final String _query = "DELETE FROM worder where category == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLicense = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM licenses";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories where category == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<Wallpaper> wallpapers) {
    // Wrapping the batch in a transaction makes it all-or-nothing: setTransactionSuccessful runs
    // only after every row is inserted, and if any row throws, endTransaction rolls the batch
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWallpaper.insert(wallpapers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrder(List<WallpaperOrder> wallpapers) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWallpaperOrder.insert(wallpapers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRate(List<WallpaperRate> rates) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWallpaperRate.insert(rates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTab() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to its owner even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTab.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTab.release(_stmt);
    }
  }

  @Override
  public void deleteByRate(String tab) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRate.acquire();
    __db.beginTransaction();
    try {
      // A null tab binds SQL NULL, and "tab = NULL" is never true, so nothing is deleted in that
      // case.
      if (tab == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, tab);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRate.release(_stmt);
    }
  }

  @Override
  public void deleteByOrder(String category) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOrder.acquire();
    __db.beginTransaction();
    try {
      // As in deleteByRate, a null category matches no row, so the delete removes nothing.
      if (category == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, category);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByOrder.release(_stmt);
    }
  }

  @Override
  public void deleteLicense() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLicense.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLicense.release(_stmt);
    }
  }

  @Override
  public void deleteCategory(String category) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategory.acquire();
    __db.beginTransaction();
    try {
      // A null category again matches nothing in categories.
      if (category == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, category);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCategory.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer,Wallpaper> wallpapersByTab(String category) {
    // The query is built and bound once per call. The same RoomSQLiteQuery is then captured by
    // every data source the factory creates, so each invalidation reruns it with the same
    // category.
    final String _sql = "SELECT wallpapers.* FROM wallpapers,worder WHERE worder.category = ? AND wallpapers.id = worder.wallpaper_id ORDER BY worder.position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    return new DataSource.Factory<Integer, Wallpaper> () {
      @Override
      public LimitOffsetDataSource<Wallpaper> create() {
        // false means pages are not loaded inside a transaction. The two table names make the
        // source invalidate when either wallpapers or worder changes, so edits to the ordering
        // refresh the list too.
        return new LimitOffsetDataSource<Wallpaper>(__db, _statement, false, "wallpapers","worder") {
          @Override
          protected List<Wallpaper> convertRows(Cursor cursor) {
            // Column indexes are looked up once per page before the loop; getColumnIndexOrThrow
            // fails fast if the schema lacks a column.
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
            // The list is sized from the cursor's row count, which here is the page size that
            // LimitOffsetDataSource requested.
            final List<Wallpaper> _result = new ArrayList<Wallpaper>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Wallpaper _item;
              final String _tmpFile;
              _tmpFile = cursor.getString(_cursorIndexOfFile);
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              final String _tmpLink;
              _tmpLink = cursor.getString(_cursorIndexOfLink);
              final String _tmpAuthor;
              _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              // The constructor takes only file, id, link, author and name; the other six columns
              // are filled in through setters afterward.
              _item = new Wallpaper(_tmpFile,_tmpId,_tmpLink,_tmpAuthor,_tmpName);
              final String _tmpGridStart;
              _tmpGridStart = cursor.getString(_cursorIndexOfGridStart);
              _item.setGridStart(_tmpGridStart);
              final String _tmpThumbStart;
              _tmpThumbStart = cursor.getString(_cursorIndexOfThumbStart);
              _item.setThumbStart(_tmpThumbStart);
              final String _tmpFullStart;
              _tmpFullStart = cursor.getString(_cursorIndexOfFullStart);
              _item.setFullStart(_tmpFullStart);
              final int _tmpTotal;
              _tmpTotal = cursor.getInt(_cursorIndexOfTotal);
              _item.setTotal(_tmpTotal);
              final int _tmpVersion;
              _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
              _item.setVersion(_tmpVersion);
              final int _tmpUnitLast;
              _tmpUnitLast = cursor.getInt(_cursorIndexOfUnitLast);
              _item.setUnitLast(_tmpUnitLast);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public int getNextIndexInTab(String category) {
    // Returns the largest stored position, not one past it. For example, positions 0, 1 and 4 give
    // 4, and any increment is left to the caller.
    final String _sql = "SELECT MAX(position) FROM worder where category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query always yields one row, so with no matching rows MAX gives a single NULL
      // row that getInt reads directly. The else branch is reached only if the cursor comes back
      // empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query is released back to Room's pool. Both happen on
      // every path, including an exception in getInt.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getWallpaperCount(String category) {
    // COUNT skips NULL wallpaper_id values and returns 0, not NULL, when no row matches the
    // category.
    final String _sql = "SELECT COUNT(wallpaper_id) FROM worder where category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getLast(String tab) {
    // When no rates row exists for the tab, the cursor is empty and the result falls back to 0. If
    // several rows matched, only the first would be read.
    final String _sql = "SELECT last FROM rates where tab = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tab == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tab);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // As in the other reads, the cursor is closed before the pooled query is released.
      _cursor.close();
      _statement.release();
    }
  }
}
