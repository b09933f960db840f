/*
 * Pairs a profile picture URL with a full name, and neither field has a default.
 */
package com.dalrotix.socialdownload.dto

data class User(
    var profile_pic_url: String,
    var full_name: String
)
