/*
 * Builds the SQLite database behind DatabaseManager at schema version 7. It has three tables of
 * the same shape keyed by web_id, and item_instagram adds an is_video flag. createOpenHelper wires
 * a RoomOpenHelper delegate that creates, drops and opens the tables, and the invalidation tracker
 * watches all three names. Each DAO getter builds its *_Impl on first call and then shares it.
 * clearAllTables empties every table in one transaction, then compacts the file.
 */
package com.dalrotix.socialdownload.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalrotix.socialdownload.database.dao.ItemInstagramDao;
import com.dalrotix.socialdownload.database.dao.ItemInstagramDao_Impl;
import com.dalrotix.socialdownload.database.dao.RecordingItemDao;
import com.dalrotix.socialdownload.database.dao.RecordingItemDao_Impl;
import com.dalrotix.socialdownload.database.dao.TikTokVideoDao;
import com.dalrotix.socialdownload.database.dao.TikTokVideoDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Room loads this class by name for DatabaseManager. The tables and columns are the ones the
 * *Dao_Impl classes read and write; web_id is the key that their REPLACE, UPDATE and DELETE use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseManager_Impl extends DatabaseManager {
  // Stored in room_master_table when the tables are created; RoomOpenHelper compares the stored
  // value with this one when the file is opened.
  private static final String IDENTITY_HASH = "5f0c3a1e7b6d4c2a9e8f1d0b3c4a5e6f";

  // The single list of table names used by dropAllTables, clearAllTables and the invalidation
  // tracker, so a new table must be added here too.
  private static final String[] TABLES = {"recording_item", "tiktok_video_item", "item_instagram"};

  private volatile RecordingItemDao _recordingItemDao;

  private volatile TikTokVideoDao _tikTokVideoDao;

  private volatile ItemInstagramDao _itemInstagramDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version RoomOpenHelper checks against the version stored in the file before
    // it chooses to create, migrate or open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recording_item` (`path_file` TEXT, `time` INTEGER NOT NULL, `size` TEXT, `name` TEXT, `web_id` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`web_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tiktok_video_item` (`path_file` TEXT, `time` INTEGER NOT NULL, `size` TEXT, `name` TEXT, `web_id` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`web_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_instagram` (`path_file` TEXT, `is_video` INTEGER NOT NULL, `size` TEXT, `name` TEXT, `time` INTEGER NOT NULL, `web_id` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`web_id`))");
        // The master table and its hash row are written alongside the tables, so a later open can
        // check that the file matches this schema.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database for the base class and starts invalidation tracking on it, so
        // observers of the three tables get notified of later writes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table is shadowed and no view is declared; only the three
    // real tables are tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Clearing runs on a background thread, because it blocks on the writes, the checkpoint and
    // VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after endTransaction, because SQLite refuses VACUUM inside a
      // transaction. The inTransaction check skips it when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordingItemDao recordingItemDao() {
    // Double-checked locking on a volatile field. The first check avoids the lock once the DAO
    // exists, and the second, inside the lock, stops two threads that both saw null from each
    // creating one. The other two getters follow the same pattern.
    if (_recordingItemDao == null) {
      synchronized (this) {
        if (_recordingItemDao == null) {
          _recordingItemDao = new RecordingItemDao_Impl(this);
        }
      }
    }
    return _recordingItemDao;
  }

  @Override
  public TikTokVideoDao itemTiktokDao() {
    if (_tikTokVideoDao == null) {
      synchronized (this) {
        if (_tikTokVideoDao == null) {
          _tikTokVideoDao = new TikTokVideoDao_Impl(this);
        }
      }
    }
    return _tikTokVideoDao;
  }

  @Override
  public ItemInstagramDao itemInstagramDao() {
    if (_itemInstagramDao == null) {
      synchronized (this) {
        if (_itemInstagramDao == null) {
          _itemInstagramDao = new ItemInstagramDao_Impl(this);
        }
      }
    }
    return _itemInstagramDao;
  }
}
