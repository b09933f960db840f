/*
 * Describes one post with a video flag, video and display URLs, an owner that starts as an empty
 * owner and a location that stays null unless set.
 */
package com.dalrotix.socialdownload.dto

data class shortcode_media(
    var is_video: Boolean = false,
    var video_url: String = "",
    var display_url: String = "",
    var owner: owner = owner(),
    var location: location? = null
)
