/*
 * Wraps one app detail under a data field, defaulting to an empty instance.
 */
package com.dalrotix.socialdownload.dto

data class AppDetailDto(
    var data: AppDetailDataDto = AppDetailDataDto()
)
