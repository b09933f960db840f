/*
 * Describes an app with its ad settings; appRelate nests more entries of this same type.
 */
package com.dalrotix.socialdownload.dto

data class AppDetailDataDto(
    var appId: String = "",
    var name: String = "",
    var description: String = "",
    var image: String = "",
    var showAds: String = "4",
    var dataAds: DataAdsDto = DataAdsDto(),
    var appRelate: MutableList<AppDetailDataDto> = arrayListOf()
)
