/*
 * Generic wrapper whose payload of type T is read from the graphql key.
 */
package com.dalrotix.socialdownload.dto

import com.google.gson.annotations.SerializedName

data class ResponseDTO<T>(
    @SerializedName("graphql") var graphql: T
)
