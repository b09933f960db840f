/*
 * Backs an Instagram download feature. It checks the storage permission, fetches a related-app
 * list from the backend, saves bitmaps as PNG files and records them, and pulls post data out of a
 * fetched page. getDataFromJsoup opens the HTTP connection on the IO dispatcher. buildResultString
 * then reads the body, handleConvertHtml finds the script that holds the post JSON, and
 * getJsonString cuts that JSON out of the script markup. saveBitmapToGallery writes the file
 * synchronously, then inserts an ItemInstagram through ItemInstagramRepository in a separate
 * coroutine.
 */
package com.dalrotix.socialdownload.viewmodel.insviewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel

import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.base.StorageHelper
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import com.dalrotix.socialdownload.dto.AppDetailDataDto
import com.dalrotix.socialdownload.dto.AppDetailDto
import com.dalrotix.socialdownload.dto.InstagramMedia
import com.dalrotix.socialdownload.dto.UserName
import com.dalrotix.socialdownload.repository.ItemInstagramRepository
import com.dalrotix.socialdownload.util.AccountManager
import com.dalrotix.socialdownload.webservice.Client

import io.reactivex.Single

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.net.URLConnection
import java.util.zip.GZIPInputStream

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

class InsHomeViewModel(application: Application) : AndroidViewModel(application) {
    private val appVersion: Int = 3
    /**
     * Captured once when the view model is built, so every getAppStoreList call from this instance
     * sends the same timestamp.
     */
    private val timestamp: Long = System.currentTimeMillis()
    private val deviceMac: String = "11:22:33:44:55:66"
    private val deviceName = Build.PRODUCT
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var instagramMedia: InstagramMedia
    var dataFromIntent = ""
    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; no other permission is consulted.
     */
    fun isPermissionsGranted(context: Context): Boolean {
        return isPermissionGranted(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
    private fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * The backend response is reduced to data.appRelate, and a failed call reaches the subscriber
     * as a Single error.
     */
    fun getAppStoreList(): Single<List<AppDetailDataDto>?> {
        return Client.serviceBackend.getAppDetail(appVersion = appVersion, deviceMac = deviceMac, deviceName = deviceName, timestamp = timestamp).flatMap { appStoreDto: AppDetailDto -> Single.just(appStoreDto.data.appRelate) }
    }
    private object Html {
        const val TAG_SCRIPT = "script"
        /**
         * Used as a plain substring marker: the first script whose markup contains it is taken as
         * the one holding the post JSON.
         */
        const val TAG_VIDEO_JSON = "is_video"
    }
    fun getMedia(mediaName: String) : Uri {
        return Uri.parse(
            mediaName
        )
    }
     /**
      * Built from the current millisecond, so two calls within the same millisecond yield the same
      * name.
      */
     fun getFilename() : String {
        return "Ins_" + System.currentTimeMillis()
    }
     /**
      * Returns false when external storage is not readable and writable, or when opening or
      * compressing throws. Otherwise the PNG is written under an Instagram folder in the app's
      * external files directory and true is returned.
      */
     fun saveBitmapToGallery(bitmap: Bitmap): Boolean {

        if(!StorageHelper.isExternalStorageReadableAndWritable()) {
            return false;
        }
        val fileName = getFilename() + ".png"
        val folder = File(App.context.getExternalFilesDir(null)!!.absolutePath+"/Instagram")
        folder.mkdirs()
        val filePath: String = folder.absolutePath + "/" + fileName
        var out: FileOutputStream? = null
        val file = File(filePath)
        file.parentFile!!.mkdirs()
        try {
            // A failure here is only logged; FileOutputStream below still tries to open the file,
            // and its failure makes the method return false.
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            out = FileOutputStream(file, false)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (e: Exception) {
            return false
        } finally {
            // Runs on both the success and the failure path, so the stream is closed before the
            // early return false.
            out?.close()
        }
        // The database insert runs in its own coroutine, so it may finish after this method has
        // already returned true.
        GlobalScope.launch { // launch a new coroutine in background and continue
            // size in MB, rounded to two decimals
            val size = (file.length().toDouble() / 1000000 * 100.0).roundToInt() / 100.0
            val result = if (size < 0) {
                "$size KB"
            } else {
                "$size MB"
            }

        val item = ItemInstagram(pathFile = file.path, isVideo = false, name = fileName, size = result, time = System.currentTimeMillis())
        ItemInstagramRepository.insert(item)

    }
        return true

    }
    /**
     * The value is whatever the final try block yields. That is the parsed InstagramMedia or null
     * on success, and Unit when parsing throws, hence the Any? return type; a link that is not a
     * URL gives null.
     */
    suspend fun getDataFromJsoup(urlIns : String): Any? {
        // Network I/O and parsing run on the IO dispatcher, so the suspending caller's thread is
        // not blocked.
        return withContext(Dispatchers.IO) {
            var url: URL? = null
            try {
                url = URL(urlIns)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                return@withContext null
            }
            var connection: URLConnection? = null
            try {
                connection = url!!.openConnection()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val connection1 = connection as HttpURLConnection
            try {
                connection1.requestMethod = "GET"
            } catch (e: ProtocolException) {
                e.printStackTrace()
            }
            // Only gzip is asked for, since buildResultString can decode no other encoding.
            connection1.setRequestProperty("accept-encoding", "gzip")
            connection1.setRequestProperty("x-ig-capabilities", "3w==")
            connection1.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
            connection1.setRequestProperty(
                "User-Agent",
                "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+"
            )
            connection1.setRequestProperty("Accept", "*/*")
            connection1.setRequestProperty("Referer", "https://www.instagram.com/")
            connection1.setRequestProperty("authority", "i.instagram.com/")
            // The session cookie built from AccountManager is attached only when isInstagramUrl
            // accepts the host.
            if (isInstagramUrl(url!!)) {
                connection1.setRequestProperty(
                    "Cookie",
                    "ds_user_id=" + AccountManager.getUserId() + "; sessionid=" + AccountManager.getSessionId() + ";"
                )
            }
            try {
                // This call sends the request. The status code is discarded, and an IOException
                // here is only logged.
                connection1.getResponseCode()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                val stringBuilder = buildResultString(connection1)
                // Any exception from reading the body or parsing the JSON is caught below and only
                // logged.
                handleConvertHtml(stringBuilder.toString())

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
    private fun isInstagramUrl(url: URL): Boolean {
        val host = url.host ?: return false
        return url.protocol.equals("https", ignoreCase = true) &&
            (host.equals("instagram.com", ignoreCase = true) || host.endsWith(".instagram.com", ignoreCase = true))
    }
    @Throws(IOException::class)
    fun buildResultString(httpConn: HttpURLConnection): String {
        var fetchBuffer: BufferedReader? = null
        // The body is decompressed only when the Content-Encoding header is exactly gzip; anything
        // else is read as plain text.
        if ("gzip" == httpConn.contentEncoding) {
            fetchBuffer = BufferedReader(InputStreamReader(GZIPInputStream(httpConn.inputStream)))
        } else {
            fetchBuffer = BufferedReader(InputStreamReader(httpConn.inputStream))
        }
        val htmlInfoBuffer = StringBuffer()
        var line: String? = ""
        // readLine strips line breaks, so the lines are joined with no separator, e.g. "a\nb"
        // becomes "ab".
        while ((fetchBuffer.readLine().also { line = it }) != null) {
            htmlInfoBuffer.append(line)
        }
        return htmlInfoBuffer.toString()
    }
    private fun handleConvertHtml(html: String): InstagramMedia? {
        val document = Jsoup.parse(html)
        // Script elements are checked in document order, and the loop returns on the first match.
        val elements: Elements = document.select(Html.TAG_SCRIPT)
        val iterator: Iterator<Element> = elements.iterator()
            while (iterator.hasNext()) {
            val element: Element = iterator.next()
            // The element's outer markup includes the script tags, which getJsonString trims off
            // by searching for braces.
            val data = element.toString()
            if (data.contains(Html.TAG_VIDEO_JSON)) {
                val stringResult = getJsonString(data)
                // Expects the JSON root to hold graphql.shortcode_media; a missing key throws
                // JSONException to the caller.
                val result = JSONObject(stringResult).getJSONObject("graphql")
                    .getJSONObject("shortcode_media")
                val isVideo = result.getBoolean("is_video")
                // video_url is read only for videos, so image posts without that key still parse.
                val videoUrl = if(isVideo)  result.getString("video_url") else ""
                val imageUrl = result.getString("display_url")
                // user info
                val owner = result.getJSONObject("owner")
                val profilePicture = owner.getString("profile_pic_url")
                val userName = owner.getString("username")
                val fullName = owner.getString("full_name")
                // likes count
                val edgeMediaPreviewLike = result.getJSONObject("edge_media_preview_like")
                val likesCount = edgeMediaPreviewLike.getInt("count")
                val userObject = UserName(profilePicture, userName, fullName)
                return InstagramMedia(isVideo, videoUrl, imageUrl, userObject, likesCount)
            }
        }
        // Reached when no script contains the marker.
        return null
    }

    /**
     * Takes everything from the first "{" to the last "}", e.g. "<script>x =
     * {\"a\":{\"b\":1}};</script>" gives {"a":{"b":1}}.
     */
    private fun getJsonString(data: String): String? {
        // get first {
        var start = 0
        for (i in 0 until data.length) {
            if (data[i].toString() == "{") {
                start = i
                break
            }
        }
        // get last }
        var end = 0
        for (i in data.length - 1 downTo 0) {
            if (data[i].toString() == "}") {
                end = i
                break
            }
        }
        // With no braces at all, start and end both stay 0, so only the first character is
        // returned.
        return data.substring(start, end + 1)
    }
}
