/*
 * Row of items_instagram; defaults on every field give Room a no-argument constructor, and webId
 * comes from BaseEntity.
 */
package com.dalrotix.socialdownload.database.entity

import androidx.room.Entity

import com.dalrotix.socialdownload.base.BaseEntity

@Entity(tableName = "items_instagram")
data class ItemInstagram(
        var pathFile: String = "",
        var isVideo: Boolean = false,
        var size: String = "",
        var name: String = "",
        var time: Long = 0
) : BaseEntity()
