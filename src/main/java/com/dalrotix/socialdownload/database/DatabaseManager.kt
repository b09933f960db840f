/*
 * Declares the Room database that holds the recording, TikTok and Instagram tables and hands out a
 * DAO for each. getDatabase keeps one shared instance, built lazily from the App context on the
 * first call and returned to every later caller.
 */
package com.dalrotix.socialdownload.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.database.dao.ItemInstagramDao
import com.dalrotix.socialdownload.database.dao.RecordingItemDao
import com.dalrotix.socialdownload.database.dao.TikTokVideoDao
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import com.dalrotix.socialdownload.database.entity.RecordingItem
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem

/**
 * Changing any entity's columns needs a higher version and a migration, since the builder sets no
 * fallback.
 */
@Database(entities = [RecordingItem::class, TikTokVideoItem::class,ItemInstagram::class], version = 7)
abstract class DatabaseManager : RoomDatabase() {

    abstract fun recordingItemDao(): RecordingItemDao
    abstract fun itemTiktokDao(): TikTokVideoDao
    abstract fun itemInstagramDao(): ItemInstagramDao

    companion object {

        /**
         * Volatile makes the building thread's write visible to the unlocked read in getDatabase.
         */
        @Volatile
        private var INSTANCE: DatabaseManager? = null

        fun getDatabase(): DatabaseManager {
            val tmpInstance = INSTANCE

            if (tmpInstance != null) {
                return tmpInstance
            }
            // Only calls that find no instance reach this block, and they go through it one at a
            // time; a call that waited here takes the instance the first one built.
            synchronized(this) {
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                        App.context.applicationContext,
                        DatabaseManager::class.java,
                        "db_videos_fb"
                )
                        .build()
                // Stored before returning so the fast path above finds it on later calls.
                INSTANCE = instance
                return instance
            }

        }
    }
}
