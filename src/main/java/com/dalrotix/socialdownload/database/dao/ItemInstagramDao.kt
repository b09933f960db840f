/*
 * Room DAO for Instagram items, with a single-row lookup by webId and an observable list ordered
 * by time, smallest absolute value first.
 */
package com.dalrotix.socialdownload.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

import com.dalrotix.socialdownload.base.BaseDao
import com.dalrotix.socialdownload.database.entity.ItemInstagram

@Dao
interface ItemInstagramDao : BaseDao<ItemInstagram> {

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM items_instagram WHERE webId = :webId")
    fun findById(webId: String): ItemInstagram?

    @Query("SELECT * FROM items_instagram ORDER BY ABS(time) ASC")
    fun getAllItemLiveData(): LiveData<List<ItemInstagram>>
}
