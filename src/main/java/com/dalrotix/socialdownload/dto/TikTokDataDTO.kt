/*
 * Holds TikTok post details as mutable strings, each one empty by default.
 */
package com.dalrotix.socialdownload.dto

data class TikTokDataDTO(
    var thumbnail_url: String = "",
    var author_name: String = "",
    var author_url: String = "",
    var title: String = ""
)
