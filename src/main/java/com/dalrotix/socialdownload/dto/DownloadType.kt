/*
 * Names two download sources, each mapped by getName to a fixed string.
 */
package com.dalrotix.socialdownload.dto

enum class DownloadType {

    INSTAGRAM, FACEBOOK;

    fun getName(): String {
        return when (this) {
            INSTAGRAM -> "Instagram"
            FACEBOOK -> "Facebook_Videos"
        }
    }
}
