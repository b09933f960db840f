/*
 * Backs the TikTok home screen in three ways: it checks the storage-write permission, asks the
 * TikTok oEmbed endpoint for a link's data through Client.serviceTiktok as an RxJava Single, and
 * fetches a page's raw text in a coroutine on the IO dispatcher. The listUrl, jsoupData and
 * tikTokDataDTO fields hold state for callers, and the methods here never write them. Reading
 * tikTokDataDTO before something assigns it throws.
 */
package com.dalrotix.socialdownload.viewmodel.tiktokViewModel

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel

import com.dalrotix.socialdownload.dto.TikTokDataDTO
import com.dalrotix.socialdownload.webservice.Client

import io.reactivex.Single

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TiktokHomeViewModel(application: Application) : AndroidViewModel(application) {
    val listUrl: ArrayList<String> = ArrayList()
    var jsoupData = ""
    lateinit var tikTokDataDTO: TikTokDataDTO

    fun isPermissionsGranted(context: Context) =
        context.isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun getData(url: String): Single<TikTokDataDTO> {
        // flatMap into Single.just passes each emitted value through unchanged, so callers get the
        // same value or error as the Retrofit call.
        return Client.serviceTiktok.getDataTiktok(url).flatMap {
            Single.just(it)
        }
    }

    /**
     * Only an exact PERMISSION_GRANTED result counts, so a denied permission yields false.
     */
    private fun Context.isPermissionGranted(permission: String) =
        ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED


    // Downloads the page as one string without line breaks; on failure returns null.
    suspend fun getDataFromJsoup(url: String?): String? {
        return withContext(Dispatchers.IO) {
            var content = ""
            try {
                // A null or malformed url throws here and falls into the catch, so the method
                // returns null.
                val myUrl = URL(url)
                val `in` = BufferedReader(
                    InputStreamReader(
                        myUrl.openStream()
                    )
                )
                val sb = StringBuffer()
                while (true) {
                    // A null from readLine marks the end of the stream and ends the loop.
                    val line = `in`.readLine() ?: break
                    sb.append(line)
                }
                `in`.close()
                content = sb.toString()
                return@withContext content
            } catch (e: Exception) {
                // Errors come back as null instead of being thrown, so callers cannot take an error
                // for page text.
                return@withContext null
            }
        }
    }


}
