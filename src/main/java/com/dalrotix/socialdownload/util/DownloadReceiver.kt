/*
 * Handles DownloadManager broadcasts. When a download finishes successfully, it reads that
 * download's row and turns the path and byte count into display values. It then stores a
 * RecordingItem through RecordingItemRepository. The insert is launched as a coroutine on the main
 * dispatcher, which the class supplies as its own CoroutineScope. Notification clicks and other
 * actions are only logged.
 */
package com.dalrotix.socialdownload.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast

import com.dalrotix.socialdownload.database.entity.RecordingItem
import com.dalrotix.socialdownload.repository.RecordingItemRepository

import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadReceiver(): BroadcastReceiver(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    private var downloadManager: DownloadManager? =null

    companion object {
        private val TAG = DownloadReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                val extras = intent.extras
                downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query: DownloadManager.Query =
                    DownloadManager.Query().setFilterById(extras!!.getLong(DownloadManager.EXTRA_DOWNLOAD_ID))
                val cursor = downloadManager!!.query(query)
                // If the cursor is empty or the status is not successful, nothing is stored, but
                // the cursor is still closed below.
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                        Toast.makeText(context, "Download Completed", Toast.LENGTH_LONG).show()
                        val downloadTitle =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
                        Log.e("title_____", downloadTitle)
                        val uriPath: String =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) // get path of video uri
                        Log.e("_____path", "" + uriPath)
                        val urlpath = uriPath.replace("file:///", "/")

                        val downloadFileSize =
                            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        Log.e("size____", "" + downloadFileSize)

                        val curThumb = ThumbnailUtils.createVideoThumbnail(
                            uriPath,
                            MediaStore.Video.Thumbnails.MICRO_KIND
                        ) // get thumbnail from uri

                        Log.e("____curThumb", "" + curThumb)
                        // Bytes are scaled to decimal megabytes times 100 so rounding keeps two
                        // decimals: 2,345,678 bytes gives 234.5678, which rounds to 235 and then
                        // becomes 2.35.
                        val fileCapacityInMb = downloadFileSize.toDouble() / 1000000 * 100
                        val finalFileSize = fileCapacityInMb.roundToInt() / 100.0

                        val fileName: String

                        if(finalFileSize < 0) fileName = "$finalFileSize KB"
                        else fileName = "$finalFileSize MB"

                        // The record takes the stripped path, the completion time in epoch
                        // milliseconds, the size label and the download title.
                        val recordingItem =
                            RecordingItem(
                                urlpath,
                                System.currentTimeMillis(),
                                fileName,
                                downloadTitle
                            )

                        // Because the insert is dispatched as a coroutine, onReceive returns
                        // without waiting for it.
                        launch {
                            RecordingItemRepository.insert(recordingItem)
                        }

                    }
                }
                cursor.close()
            }
            DownloadManager.ACTION_NOTIFICATION_CLICKED -> {
                Log.e("___hiaha","jahhaha")
            }
            else -> {
                Log.e("fdsdasdsd","jahhdsadasa")
            }
        }
    }
}
