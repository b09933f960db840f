/*
 * Declares the Retrofit endpoints that Client binds to its three hosts. Each returns an RxJava
 * Single that emits the Gson-parsed body or an error. Header parameters with defaults let callers
 * pass only the values that change.
 */
package com.dalrotix.socialdownload.webservice

import com.dalrotix.socialdownload.dto.AppDetailDto
import com.dalrotix.socialdownload.dto.DataInstagram
import com.dalrotix.socialdownload.dto.ResponseDTO
import com.dalrotix.socialdownload.dto.TikTokDataDTO
import com.dalrotix.socialdownload.dto.graphql

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface Service {

    // Post JSON by its two path segments, e.g. /p/{shortcode}/?__a=1
    @GET("/{key1}/{key2}/?__a=1")
    fun getData(@Path("key1") key1: String, @Path("key2") key2: String): Single<ResponseDTO<graphql>>

    /**
     * The host and key headers default to fixed values, and the link to resolve goes in the igurl
     * query parameter.
     */
    @GET("/api")
    fun getDataInstagramV2(
        @Query("igurl") url: String,
        @Header("x-rapidapi-host") host: String = "instagram-facebook-media-downloader.p.rapidapi.com",
        @Header("x-rapidapi-key") key: String = "YOUR_RAPIDAPI_KEY"
    ): Single<DataInstagram>


    /**
     * Retrofit encodes the url value into the query string, so callers pass the plain TikTok link.
     */
    @GET("/oembed")
    fun getDataTiktok(
        @Query("url") url: String
    ): Single<TikTokDataDTO>

    /**
     * appId is sent both in the query string and as a header. appVersion, deviceMac, deviceName
     * and timestamp have no defaults and must be supplied.
     */
    @GET("/vx/api/core/getAppDetail?appId=com.dalrotix.socialdownload")
    fun getAppDetail(
        @Header("key") key: String = "YOUR_API_KEY",
        @Header("appId") appId: String = "com.dalrotix.socialdownload",
        @Header("appVersion") appVersion: Int,
        @Header("deviceMac") deviceMac: String,
        @Header("deviceName") deviceName: String,
        @Header("deviceLocale") deviceLocale: String = "es_US",
        @Header("timestamp") timestamp: Long
    ): Single<AppDetailDto>
}
