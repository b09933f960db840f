/*
 * Maps RecordingItem objects to rows of the recording_item table through Room and back, following
 * the same pattern as the Instagram item store. The constructor builds an insert-or-replace
 * adapter, a delete adapter and an update adapter, all matching rows on web_id. Each write method
 * wraps one adapter call in its own transaction. findById reads at most one row synchronously, and
 * getAllItem returns a LiveData list, newest-first by absolute time, that refreshes whenever
 * recording_item changes.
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

import com.dalrotix.socialdownload.database.entity.RecordingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordingItemDao_Impl implements RecordingItemDao {
  // Single database handle used by every adapter, transaction and query in this class.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecordingItem> __insertionAdapterOfRecordingItem;

  private final EntityDeletionOrUpdateAdapter<RecordingItem> __deletionAdapterOfRecordingItem;

  private final EntityDeletionOrUpdateAdapter<RecordingItem> __updateAdapterOfRecordingItem;

  public RecordingItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE removes any row that conflicts on a unique or primary key, so saving an existing
    // item overwrites it.
    this.__insertionAdapterOfRecordingItem = new EntityInsertionAdapter<RecordingItem>(__db) {
      @Override
      public String createQuery() {
        // Column order differs from the Instagram table: time is the second placeholder, so bind
        // positions here cannot be copied across.
        return "INSERT OR REPLACE INTO `recording_item` (`path_file`,`time`,`size`,`name`,`web_id`,`version`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordingItem value) {
        // Nullable Strings are bound as SQL NULL when absent, since bindString rejects null.
        if (value.getPathFile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPathFile());
        }
        // time and version are primitives and are always bound as integers, never NULL.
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
    this.__deletionAdapterOfRecordingItem = new EntityDeletionOrUpdateAdapter<RecordingItem>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on web_id only; a null web_id binds NULL, which compares unequal to
        // every row, so nothing is removed.
        return "DELETE FROM `recording_item` WHERE `web_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordingItem value) {
        if (value.getWebId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWebId());
        }
      }
    };
    this.__updateAdapterOfRecordingItem = new EntityDeletionOrUpdateAdapter<RecordingItem>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: six for the SET list and a seventh for the WHERE key.
        return "UPDATE OR REPLACE `recording_item` SET `path_file` = ?,`time` = ?,`size` = ?,`name` = ?,`web_id` = ?,`version` = ? WHERE `web_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordingItem value) {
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
        // The key in position 7 is the same web_id written in position 5, so the row's web_id
        // stays unchanged and only the other columns are rewritten.
        if (value.getWebId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWebId());
        }
      }
    };
  }

  @Override
  public void save(final RecordingItem item) {
    // If the adapter throws, setTransactionSuccessful never runs and endTransaction in finally
    // rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordingItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final List<? extends RecordingItem> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so either every item is saved or, on failure, none
      // are.
      __insertionAdapterOfRecordingItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RecordingItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is dropped, so a delete that matches nothing looks the
      // same to the caller as one that succeeds.
      __deletionAdapterOfRecordingItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RecordingItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRecordingItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<? extends RecordingItem> postList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are updated under one transaction; an item with no matching web_id simply
      // affects zero rows.
      __updateAdapterOfRecordingItem.handleMultiple(postList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RecordingItem findById(final String webId) {
    final String _sql = "SELECT * FROM recording_item WHERE web_id = ?";
    // The pooled query object is returned to Room by release in the finally block, even if reading
    // fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (webId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, webId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPathFile = CursorUtil.getColumnIndexOrThrow(_cursor, "path_file");
      // Throws if a named column is absent from the result, rather than reading the wrong index.
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfWebId = CursorUtil.getColumnIndexOrThrow(_cursor, "web_id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final RecordingItem _result;
      // Reads only the first row; returns null when no row has that web_id.
      if(_cursor.moveToFirst()) {
        final String _tmpPathFile;
        _tmpPathFile = _cursor.getString(_cursorIndexOfPathFile);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // The constructor covers four fields; web_id and version are set afterwards from the same
        // row.
        _result = new RecordingItem(_tmpPathFile,_tmpTime,_tmpSize,_tmpName);
        final String _tmpWebId;
        _tmpWebId = _cursor.getString(_cursorIndexOfWebId);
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
  public LiveData<List<RecordingItem>> getAllItem() {
    // Sorted by magnitude of time, largest first: times 10, -20 and 5 come out as -20, 10, 5.
    final String _sql = "SELECT * FROM  recording_item ORDER BY ABS(time) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable whenever recording_item is invalidated and the LiveData is active,
    // reusing the one statement each time.
    return __db.getInvalidationTracker().createLiveData(new String[]{"recording_item"}, false, new Callable<List<RecordingItem>>() {
      @Override
      public List<RecordingItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPathFile = CursorUtil.getColumnIndexOrThrow(_cursor, "path_file");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWebId = CursorUtil.getColumnIndexOrThrow(_cursor, "web_id");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          // Capacity comes from the row count; an empty table yields an empty list, not null.
          final List<RecordingItem> _result = new ArrayList<RecordingItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordingItem _item;
            final String _tmpPathFile;
            _tmpPathFile = _cursor.getString(_cursorIndexOfPathFile);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item = new RecordingItem(_tmpPathFile,_tmpTime,_tmpSize,_tmpName);
            final String _tmpWebId;
            _tmpWebId = _cursor.getString(_cursorIndexOfWebId);
            _item.setWebId(_tmpWebId);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the statement is kept because later runs
          // still need it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to Room's pool only when this callable is garbage-collected.
        _statement.release();
      }
    });
  }
}
