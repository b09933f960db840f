/*
 * Singleton gateway to the TikTok video DAO, fetched from DatabaseManager on each call, exposing
 * suspending insert and delete plus LiveData of all items.
 */
package com.dalrotix.socialdownload.repository

import androidx.lifecycle.LiveData
import com.dalrotix.socialdownload.database.DatabaseManager
import com.dalrotix.socialdownload.database.dao.TikTokVideoDao
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TikTokRepository {

    private fun getTikTokVideoDao(): TikTokVideoDao {
        return DatabaseManager.getDatabase().itemTiktokDao()
    }

    suspend fun insert(item: TikTokVideoItem) {
        withContext(Dispatchers.IO) {
            getTikTokVideoDao().save(item)
        }
    }

    suspend fun delete(item: TikTokVideoItem) {
        withContext(Dispatchers.IO) {
            getTikTokVideoDao().delete(item)
        }
    }

    /**
     * Not suspending: the DAO's LiveData is returned as is, so callers observe it rather than
     * await a result.
     */
    fun getAllItem(): LiveData<List<TikTokVideoItem>> {
        return getTikTokVideoDao().getAllItem()
    }
}
