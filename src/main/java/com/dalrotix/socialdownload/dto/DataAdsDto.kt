/*
 * Gson maps the JSON keys admob_banner and admob_inter onto the two camel-case ad fields.
 */
package com.dalrotix.socialdownload.dto

import com.google.gson.annotations.SerializedName

data class DataAdsDto(
    var type: String = "",
    @SerializedName("admob_banner") var adMobBanner: String = "",
    @SerializedName("admob_inter") var adMobInter: String = ""
)
