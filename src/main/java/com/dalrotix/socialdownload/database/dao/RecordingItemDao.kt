/*
 * Room DAO for recordings, with an observable list ordered by absolute time, largest first, and a
 * nullable lookup by webId that upsert relies on.
 */
package com.dalrotix.socialdownload.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

import com.dalrotix.socialdownload.base.BaseDao
import com.dalrotix.socialdownload.database.entity.RecordingItem

@Dao
interface RecordingItemDao : BaseDao<RecordingItem> {

    @Query("SELECT * FROM recording_table ORDER BY ABS(time) DESC")
    fun getAllItem(): LiveData<List<RecordingItem>>

    @Query("SELECT * FROM recording_table WHERE webId = :webId")
    fun findById(webId: String): RecordingItem?
}
