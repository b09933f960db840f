/*
 * Holds a place name, which stays empty unless it is set.
 */
package com.dalrotix.socialdownload.dto

data class location(
    var name: String = ""
)
