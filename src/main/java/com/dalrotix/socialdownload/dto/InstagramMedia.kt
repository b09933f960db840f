/*
 * Describes one media item with its owner and like count; only location is nullable.
 */
package com.dalrotix.socialdownload.dto

data class InstagramMedia(
    var is_video: Boolean = false,
    var video_url: String = "",
    var display_url: String = "",
    var userName: UserName = UserName(),
    var like: Int = 0,
    var location: location? = null
)
