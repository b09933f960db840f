/*
 * Holds a media owner's picture URL, username and full name, all empty by default.
 */
package com.dalrotix.socialdownload.dto

import com.dalrotix.socialdownload.base.BaseDTO

data class owner(
    var profile_pic_url: String = "",
    var username: String = "",
    var full_name: String = ""
) : BaseDTO()
