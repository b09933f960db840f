/*
 * Holds a profile picture URL, username and full name, each an empty string by default.
 */
package com.dalrotix.socialdownload.dto

import com.dalrotix.socialdownload.base.BaseDTO

data class UserName(
    var profile_pic_url: String = "",
    var username: String = "",
    var full_name: String = ""
) : BaseDTO()
