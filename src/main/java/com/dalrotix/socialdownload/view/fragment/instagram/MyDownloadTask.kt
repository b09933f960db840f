/*
 * Downloads one file over HTTP in the background and saves it in an "Instagram" folder under the
 * app's external files directory, reporting progress and the outcome to a DownloadListener.
 * doInBackground streams the response body into the file in 4096-byte chunks. On success it
 * launches a coroutine that stores the file's path, size, name and time through
 * ItemInstagramRepository. onPostExecute passes the result and the caller's position to the
 * listener, while a cancelled task instead deletes the file in onCancelled by rebuilding the same
 * path from fileName.
 */
package com.dalrotix.socialdownload.view.fragment.instagram

import android.content.Context
import android.os.AsyncTask
import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import com.dalrotix.socialdownload.repository.ItemInstagramRepository
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * position is not used for the download itself; it is only handed back to the listener so the
 * caller can tell which item finished.
 */
class MyDownloadTask(
    val context: Context,
    private val url: String,
    private val fileName: String,
    private val position: Int,
    private val listener: DownloadListener
) : AsyncTask<Boolean, Void, Boolean>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg booleans: Boolean?): Boolean? {
        val client = OkHttpClient()
        val request = okhttp3.Request.Builder().url(url).build()
        var response: Response? = null
        try {
            response = client.newCall(request).execute()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A failed execute leaves response null, and the task returns false.
        val linkLength = (response ?: return false).body!!.contentLength()
        try {
            val inputStream: InputStream = response.body!!.byteStream()
            val buffer = ByteArray(4096)
            var total: Long = 0
            val folders =
                File(
                    App.context.getExternalFilesDir(null)!!.absolutePath
                            + "/" + "Instagram"
                )
            folders.mkdirs()
            val linkFile = File(folders.absolutePath + "/" + fileName)
            // fileName may hold subfolders, so the file's own parent is created as well as the
            // Instagram folder.
            linkFile.parentFile!!.mkdirs()
            try {
                linkFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            var fos: OutputStream? = null
            try {
                // Opening with append set to false truncates any earlier file of the same name, so
                // a repeated download overwrites it.
                fos = FileOutputStream(linkFile, false)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            while (true) {
                val len = inputStream.read(buffer)
                // Cancellation is checked once per chunk, so a cancel takes effect after at most
                // one more read.
                if (len == -1 || isCancelled){
                    break
                }
                total += len.toLong()
                // Percentage of bytes read so far; with a 2,000,000-byte body, 500,000 bytes read
                // gives 25. contentLength() is -1 when the length is unknown, and no progress is
                // reported then.
                val progress = (100 * total / linkLength).toInt()
                // This call runs on the background thread, not through publishProgress, so the
                // listener is not on the main thread here.
                if (linkLength > 0) listener.downloadProgress(progress)
                fos!!.write(buffer, 0, len)
            }
            fos!!.flush()
            fos.close()
            // A cancelled download records nothing; onCancelled removes the partial file.
            if (isCancelled) return false
            // The insert is not awaited, so true can be returned and onDownloadComplete can fire
            // before the row is stored.
            GlobalScope.launch {
                // Size in MB, rounded to two decimals
                val sizeInMb = (linkFile.length().toDouble() / 1000000 * 100.0).roundToInt() / 100.0
                var formattedSize: String
                formattedSize = if (sizeInMb < 0) sizeInMb.toString() + " KB" else sizeInMb.toString() + " MB"
                val item = ItemInstagram(
                    linkFile.path,
                    true,
                    formattedSize,
                    fileName,
                    System.currentTimeMillis()
                )
                ItemInstagramRepository.insert(item)
            }
            return true

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onProgressUpdate(vararg values: Void) {
        super.onProgressUpdate(*values)
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // doInBackground never returns null, so the !! always holds.
        if (result!!) {
            listener.onDownloadComplete(true, position)
        } else {
            listener.onDownloadComplete(false, position)
        }
    }

    /**
     * After cancel, AsyncTask calls this on the main thread instead of onPostExecute, so
     * onDownloadComplete is not called for a cancelled download.
     */
    override fun onCancelled(aBoolean: Boolean?) {
        super.onCancelled(aBoolean)

        // Get saved file
        val folders =
            File(
                App.context.getExternalFilesDir(null)!!.absolutePath
                        + "/" + "Instagram"
            )
        folders.mkdirs()
        val linkFile = File(folders.absolutePath + "/" + fileName)
        linkFile.delete()

    }

    override fun onCancelled() {
        super.onCancelled()
    }

    /**
     * onDownloadComplete receives the success flag and the position given to the constructor, and
     * downloadProgress receives a percentage from 0 to 100.
     */
    interface DownloadListener {

        fun onDownloadComplete(
            download: Boolean,
            pos: Int
        )

        fun downloadProgress(status: Int)
    }
}
