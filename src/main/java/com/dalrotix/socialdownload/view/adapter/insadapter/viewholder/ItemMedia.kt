/*
 * Holds one media entry's uri, name, size text and video flag.
 */
package com.dalrotix.socialdownload.view.adapter.insadapter.viewholder

data class ItemMedia(
    var uri: String = "",
    var fileName: String = "",
    var fileSize :  String = "",
    var isVideo: Boolean = false,
)
