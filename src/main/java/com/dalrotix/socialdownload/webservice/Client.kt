/*
 * Builds Retrofit clients for the three hosts the app calls, each created lazily on first access
 * with its own OkHttp client from createOkHttpClient. All three share the Service interface,
 * RxJava2 Single call adapters and Gson conversion, so an endpoint only works when called on the
 * client whose host serves it. The OkHttp client logs full bodies, masks the key headers and sets
 * 30-second connect, read and write timeouts.
 */
package com.dalrotix.socialdownload.webservice

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Client {
    // The two hosts below can be pointed elsewhere (a local stand-in) through system properties.
    private val BASE_URL_TIKTOK = System.getProperty("socialdownload.tiktokUrl", "https://www.tiktok.com")

    private const val BASE_URL_INSTAGRAM = "https://www.instagram.com"
    private val BASE_URL = System.getProperty("socialdownload.backendUrl", "https://api.appbackend.example")//admob
    private const val TIMEOUT = 30L

    /**
     * The Instagram base URL is a compile-time constant, so unlike the other two hosts it cannot
     * be changed through a system property.
     */
    val service: Service by lazy {
        val client = createOkHttpClient()
        Retrofit.Builder()
            .baseUrl(BASE_URL_INSTAGRAM)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(Service::class.java)
    }
    /**
     * The app's own backend, which gives the ad settings and the related apps.
     */
    val serviceBackend: Service by lazy {
        val client = createOkHttpClient()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(Service::class.java)
    }

    val serviceTiktok: Service by lazy {
        val client = createOkHttpClient()
        Retrofit.Builder()
            .baseUrl(BASE_URL_TIKTOK)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(Service::class.java)
    }

    /**
     * No AuthInterceptor is added here, so requests carry only the headers that the Service
     * methods declare.
     */
    internal fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder().also {
            val logging = HttpLoggingInterceptor()
                .apply {
                    // BODY level logs the headers and full bodies of both requests and responses.
                    // The two redacted header names still show in the log, but with their values
                    // masked.
                    level = HttpLoggingInterceptor.Level.BODY
                    redactHeader("key")
                    redactHeader("x-rapidapi-key")
                }
            it.addInterceptor(logging)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
        }.build()
    }

}
