/*
 * Singleton gateway to the Instagram item DAO: insert and delete suspend while the DAO call runs
 * on the IO dispatcher, and the full list comes back as LiveData for observing.
 */
package com.dalrotix.socialdownload.repository

import androidx.lifecycle.LiveData
import com.dalrotix.socialdownload.database.DatabaseManager
import com.dalrotix.socialdownload.database.dao.ItemInstagramDao
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ItemInstagramRepository {

    /**
     * Looked up on every call, not cached, so each operation uses whatever database
     * DatabaseManager currently returns.
     */
    private fun getItemInstagramDao(): ItemInstagramDao {
        return DatabaseManager.getDatabase().itemInstagramDao()
    }

    suspend fun insert(item: ItemInstagram) {
        withContext(Dispatchers.IO) {
            getItemInstagramDao().save(item)
        }
    }

    suspend fun delete(item: ItemInstagram) {
        withContext(Dispatchers.IO) {
            getItemInstagramDao().delete(item)
        }
    }

    fun getAllItemLiveData(): LiveData<List<ItemInstagram>> {
        return getItemInstagramDao().getAllItemLiveData()
    }
}
