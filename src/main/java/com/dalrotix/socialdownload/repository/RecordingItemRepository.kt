/*
 * Singleton gateway to the recording DAO, with suspending insert and delete and a LiveData view of
 * all recordings.
 */
package com.dalrotix.socialdownload.repository

import androidx.lifecycle.LiveData
import com.dalrotix.socialdownload.database.DatabaseManager
import com.dalrotix.socialdownload.database.dao.RecordingItemDao
import com.dalrotix.socialdownload.database.entity.RecordingItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RecordingItemRepository {

    private fun getRecordingItemDao(): RecordingItemDao {
        return DatabaseManager.getDatabase().recordingItemDao()
    }

    suspend fun insert(item: RecordingItem) {
        // Running on Dispatchers.IO keeps the blocking save off the caller's thread; the caller
        // resumes after it finishes, and a DAO exception is rethrown to it.
        withContext(Dispatchers.IO) {
            getRecordingItemDao().save(item)
        }
    }

    suspend fun delete(item: RecordingItem) {
        withContext(Dispatchers.IO) {
            getRecordingItemDao().delete(item)
        }
    }

    fun getAllItem(): LiveData<List<RecordingItem>> {
        return getRecordingItemDao().getAllItem()
    }
}
