/*
 * Row of items_tiktok with the same columns as RecordingItem; the defaults allow construction with
 * no arguments.
 */
package com.dalrotix.socialdownload.database.entity

import androidx.room.Entity

import com.dalrotix.socialdownload.base.BaseEntity

@Entity(tableName = "items_tiktok")
data class TikTokVideoItem(
        var pathFile: String = "",
        var time: Long = 0,
        var size: String = "",
        var name: String = ""
) : BaseEntity()
