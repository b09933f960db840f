/*
 * Adds fixed identifying headers to every outgoing OkHttp request. intercept takes the chain's
 * request and has createRequest rebuild it with the key, app id, device and timestamp headers,
 * then sends the rebuilt request on.
 */
package com.dalrotix.socialdownload.webservice

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {
    companion object {
        private const val HEADER_KEY = "key"
        private const val HEADER_APP_ID = "appId"
        private const val HEADER_DEVICE_MAC = "deviceMac"
        private const val HEADER_DEVICE_NAME = "deviceName"
        private const val HEADER_DEVICE_LOCALE = "deviceLocale"
        private const val HEADER_TIMESTAMP = "timestamp"

        fun createRequest(request: Request, retry: Boolean): Request {
            // Only the key header is removed first, so a key the caller already set is replaced.
            // The others use addHeader, so an existing value of the same name stays alongside the
            // new one.
            return request.newBuilder()
                .removeHeader(HEADER_KEY)
                .addHeader(HEADER_KEY, "YOUR_API_KEY")
                .addHeader(HEADER_APP_ID, "com.dalrotix.socialdownload")
                .addHeader(HEADER_DEVICE_MAC, "11:22:33:44:55:66")
                .addHeader(HEADER_DEVICE_NAME, "samsung SM-N900")
                .addHeader(HEADER_DEVICE_LOCALE, "es_US")
                .addHeader(HEADER_TIMESTAMP, 1576336397091.toString())
                .build()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(createRequest(request, false))
    }
}
