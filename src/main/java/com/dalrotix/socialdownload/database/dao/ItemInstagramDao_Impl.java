/*
 * Maps ItemInstagram objects to rows of the item_instagram table through Room and back. Writes go
 * through three statement adapters built once in the constructor: an insert-or-replace, a delete
 * keyed on web_id and an update keyed on web_id. Each public write opens its own transaction
 * around one adapter call. findById reads a single row synchronously, while getAllItemLiveData
 * returns a LiveData that re-runs its query whenever Room reports item_instagram as changed.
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

import com.dalrotix.socialdownload.database.entity.ItemInstagram;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemInstagramDao_Impl implements ItemInstagramDao {
  // Shared by every adapter and query here; all transactions and cursors are opened against this
  // one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemInstagram> __insertionAdapterOfItemInstagram;

  private final EntityDeletionOrUpdateAdapter<ItemInstagram> __deletionAdapterOfItemInstagram;

  private final EntityDeletionOrUpdateAdapter<ItemInstagram> __updateAdapterOfItemInstagram;

  public ItemInstagramDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the insert statement once; SQLite's OR REPLACE deletes any existing row that clashes
    // on a unique or primary key before inserting, so saving an item twice replaces it rather than
    // failing.
    this.__insertionAdapterOfItemInstagram = new EntityInsertionAdapter<ItemInstagram>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `item_instagram` (`path_file`,`is_video`,`size`,`name`,`time`,`web_id`,`version`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemInstagram value) {
        // Each nullable String is bound as SQL NULL when absent, because bindString does not take
        // null.
        if (value.getPathFile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPathFile());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for a video and 0 otherwise.
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(2, _tmp);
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
        // Placeholder positions must follow the column order in createQuery: path_file, is_video,
        // size, name, time, web_id, version.
        stmt.bindLong(5, value.getTime());
        if (value.getWebId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWebId());
        }
        stmt.bindLong(7, value.getVersion());
      }
    };
    // Deletes by web_id alone; the other fields of the passed item are ignored.
    this.__deletionAdapterOfItemInstagram = new EntityDeletionOrUpdateAdapter<ItemInstagram>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `item_instagram` WHERE `web_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemInstagram value) {
        // A null webId binds NULL, and "web_id = NULL" is never true in SQL, so no row is deleted.
        if (value.getWebId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWebId());
        }
      }
    };
    this.__updateAdapterOfItemInstagram = new EntityDeletionOrUpdateAdapter<ItemInstagram>(__db) {
      @Override
      public String createQuery() {
        // Binds all seven columns plus an eighth value for the WHERE clause; rows are matched by
        // web_id and no other column.
        return "UPDATE OR REPLACE `item_instagram` SET `path_file` = ?,`is_video` = ?,`size` = ?,`name` = ?,`time` = ?,`web_id` = ?,`version` = ? WHERE `web_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemInstagram value) {
        if (value.getPathFile() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPathFile());
        }
        final int _tmp;
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(2, _tmp);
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
        stmt.bindLong(5, value.getTime());
        if (value.getWebId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWebId());
        }
        stmt.bindLong(7, value.getVersion());
        // Position 8 repeats the web_id from position 6, so an update can never move a row to a
        // new web_id; it only rewrites the other columns of the row that already has it.
        if (value.getWebId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebId());
        }
      }
    };
  }

  @Override
  public void save(final ItemInstagram item) {
    // Each write runs as begin, mark successful, end; if the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemInstagram.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final List<? extends ItemInstagram> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so a failure on any element rolls back
      // every element of this call.
      __insertionAdapterOfItemInstagram.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ItemInstagram item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but this method discards it, so a caller cannot
      // tell whether a row matched.
      __deletionAdapterOfItemInstagram.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ItemInstagram item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfItemInstagram.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<? extends ItemInstagram> postList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates every item in one transaction; items whose web_id matches no row change nothing
      // and raise no error.
      __updateAdapterOfItemInstagram.handleMultiple(postList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ItemInstagram findById(final String webId) {
    final String _sql = "SELECT * FROM item_instagram WHERE web_id = ?";
    // Room pools query objects; the one acquired here is given back by release in the finally
    // block below, even when reading throws.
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
      // Looking columns up by name throws if a column is missing, so schema drift surfaces here
      // instead of as wrong data.
      final int _cursorIndexOfPathFile = CursorUtil.getColumnIndexOrThrow(_cursor, "path_file");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfWebId = CursorUtil.getColumnIndexOrThrow(_cursor, "web_id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final ItemInstagram _result;
      // Only the first matching row is read; with no match the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpPathFile;
        _tmpPathFile = _cursor.getString(_cursorIndexOfPathFile);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        // Any non-zero stored value reads as true, so 1 and, for example, 2 both map to a video.
        _tmpIsVideo = _tmp != 0;
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        // The constructor takes only five fields, so web_id and version are applied afterwards
        // through setters.
        _result = new ItemInstagram(_tmpPathFile,_tmpIsVideo,_tmpSize,_tmpName,_tmpTime);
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
  public LiveData<List<ItemInstagram>> getAllItemLiveData() {
    // ABS sorts by the size of time while ignoring its sign: rows with time -5, 3 and 10 come out
    // as 3, -5, 10.
    final String _sql = "SELECT * FROM  item_instagram ORDER BY ABS(time) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs on each invalidation of item_instagram while the LiveData is observed, so
    // the same statement is reused across runs.
    return __db.getInvalidationTracker().createLiveData(new String[]{"item_instagram"}, false, new Callable<List<ItemInstagram>>() {
      @Override
      public List<ItemInstagram> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPathFile = CursorUtil.getColumnIndexOrThrow(_cursor, "path_file");
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfWebId = CursorUtil.getColumnIndexOrThrow(_cursor, "web_id");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          // getCount sizes the list up front; with no rows the loop never runs and an empty list
          // is returned, never null.
          final List<ItemInstagram> _result = new ArrayList<ItemInstagram>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ItemInstagram _item;
            final String _tmpPathFile;
            _tmpPathFile = _cursor.getString(_cursorIndexOfPathFile);
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            final String _tmpSize;
            _tmpSize = _cursor.getString(_cursorIndexOfSize);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item = new ItemInstagram(_tmpPathFile,_tmpIsVideo,_tmpSize,_tmpName,_tmpTime);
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
          // Only the cursor is closed per run; the statement must live for as long as the callable
          // does.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned once the callable is garbage-collected, as it may run
        // again at any time before that.
        _statement.release();
      }
    });
  }
}
