/*
 * Stores and reads TikTokVideoItem records in the tiktok_video_item table through Room. Three
 * statement adapters are built once in the constructor over the shared RoomDatabase. They bind an
 * item's fields to the insert, delete and update SQL, and each write method wraps one adapter call
 * in its own transaction. findById maps at most one row back into an item. getAllItem returns
 * LiveData whose query re-runs when the table is invalidated, so observers see later saves,
 * updates and deletes.
 */
package com.dalrotix.socialdownload.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrotix.socialdownload.database.entity.TikTokVideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TikTokVideoDao_Impl implements TikTokVideoDao {
  private final RoomDatabase __db;

  /**
   * Built once and shared by both save overloads.
   */
  private final EntityInsertionAdapter<TikTokVideoItem> __insertionAdapterOfTikTokVideoItem;

  private final EntityDeletionOrUpdateAdapter<TikTokVideoItem> __deletionAdapterOfTikTokVideoItem;

  private final EntityDeletionOrUpdateAdapter<TikTokVideoItem> __updateAdapterOfTikTokVideoItem;

  public TikTokVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTikTokVideoItem = new EntityInsertionAdapter<TikTokVideoItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that collides with an existing row on a unique or primary
        // key column replaces that row instead of failing, so save works as an upsert.
        return "INSERT OR REPLACE INTO `tiktok_video_item` (`path_file`,`time`,`size`,`name`,`web_id`,`version`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TikTokVideoItem value) {
        if (value.getPathFile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPathFile());
        }
        stmt.bindLong(2, value.getTime());
        if (value.getSize() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSize());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getWebId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWebId());
        }
        stmt.bindLong(6, value.getVersion());
      }
    };
    this.__deletionAdapterOfTikTokVideoItem = new EntityDeletionOrUpdateAdapter<TikTokVideoItem>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by web_id, so every row with that web_id is removed; with a null
        // web_id, `= NULL` is never true and nothing is deleted.
        return "DELETE FROM `tiktok_video_item` WHERE `web_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TikTokVideoItem value) {
        if (value.getWebId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWebId());
        }
      }
    };
    this.__updateAdapterOfTikTokVideoItem = new EntityDeletionOrUpdateAdapter<TikTokVideoItem>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values collide with another row's unique key,
        // that other row is removed instead of the update failing.
        return "UPDATE OR REPLACE `tiktok_video_item` SET `path_file` = ?,`time` = ?,`size` = ?,`name` = ?,`web_id` = ?,`version` = ? WHERE `web_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TikTokVideoItem value) {
        if (value.getPathFile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPathFile());
        }
        stmt.bindLong(2, value.getTime());
        if (value.getSize() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSize());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getWebId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWebId());
        }
        stmt.bindLong(6, value.getVersion());
        // Position 7 feeds the WHERE clause with the same web_id bound at position 5, so an update
        // rewrites a row's other columns but never moves it to a different web_id.
        if (value.getWebId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWebId());
        }
      }
    };
  }

  @Override
  public void save(final TikTokVideoItem videoItem) {
    // The call must not be made inside a suspending transaction. If the adapter throws before
    // setTransactionSuccessful, endTransaction in the finally block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTikTokVideoItem.insert(videoItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final List<? extends TikTokVideoItem> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure partway through also undoes
      // the items already inserted.
      __insertionAdapterOfTikTokVideoItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TikTokVideoItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTikTokVideoItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TikTokVideoItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTikTokVideoItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<? extends TikTokVideoItem> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per item, all inside this single transaction.
      __updateAdapterOfTikTokVideoItem.handleMultiple(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TikTokVideoItem findById(final String id) {
    final String _sql = "SELECT * FROM tiktok_video_item WHERE web_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `web_id = NULL` is never true in SQL, so findById(null) returns
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than by position, so SELECT * still maps correctly if
      // column order changes; a missing column throws.
      final int _cursorIndexOfPathFile = CursorUtil.getColumnIndexOrThrow(_cursor, "path_file");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfWebId = CursorUtil.getColumnIndexOrThrow(_cursor, "web_id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final TikTokVideoItem _result;
      // Only the first matching row is read. Further rows with the same web_id are ignored, and no
      // match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpPathFile;
        if (_cursor.isNull(_cursorIndexOfPathFile)) {
          _tmpPathFile = null;
        } else {
          _tmpPathFile = _cursor.getString(_cursorIndexOfPathFile);
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // The constructor takes path, time, size and name; web_id and version are filled in
        // afterwards through setters.
        _result = new TikTokVideoItem(_tmpPathFile,_tmpTime,_tmpSize,_tmpName);
        final String _tmpWebId;
        if (_cursor.isNull(_cursorIndexOfWebId)) {
          _tmpWebId = null;
        } else {
          _tmpWebId = _cursor.getString(_cursorIndexOfWebId);
        }
        _result.setWebId(_tmpWebId);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TikTokVideoItem>> getAllItem() {
    final String _sql = "SELECT * FROM tiktok_video_item ORDER BY time DESC";
    // The query is acquired once for this LiveData and reused on every re-run; it is released only
    // in finalize, when the callable is garbage-collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the invalidation tracker which table's changes trigger a
    // re-query; false means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tiktok_video_item"}, false, new Callable<List<TikTokVideoItem>>() {
      @Override
      public List<TikTokVideoItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPathFile = CursorUtil.getColumnIndexOrThrow(_cursor, "path_file");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWebId = CursorUtil.getColumnIndexOrThrow(_cursor, "web_id");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          // Pre-sizing to the row count avoids regrowth; an empty table yields an empty list, not
          // null.
          final List<TikTokVideoItem> _result = new ArrayList<TikTokVideoItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TikTokVideoItem _item;
            final String _tmpPathFile;
            if (_cursor.isNull(_cursorIndexOfPathFile)) {
              _tmpPathFile = null;
            } else {
              _tmpPathFile = _cursor.getString(_cursorIndexOfPathFile);
            }
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item = new TikTokVideoItem(_tmpPathFile,_tmpTime,_tmpSize,_tmpName);
            final String _tmpWebId;
            if (_cursor.isNull(_cursorIndexOfWebId)) {
              _tmpWebId = null;
            } else {
              _tmpWebId = _cursor.getString(_cursorIndexOfWebId);
            }
            _item.setWebId(_tmpWebId);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Unlike the statement, the cursor is closed after every run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
