/*
 * Room DAO for TikTok items, with an observable list sorted on the raw signed time, largest first,
 * and a lookup by webId.
 */
package com.dalrotix.socialdownload.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

import com.dalrotix.socialdownload.base.BaseDao
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem

@Dao
interface TikTokVideoDao : BaseDao<TikTokVideoItem> {

    @Query("SELECT * FROM items_tiktok ORDER BY time DESC")
    fun getAllItem(): LiveData<List<TikTokVideoItem>>

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM items_tiktok WHERE webId = :webId")
    fun findById(webId: String): TikTokVideoItem?
}
