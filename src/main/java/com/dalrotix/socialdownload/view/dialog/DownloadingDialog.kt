/*
 * Downloads url into the Tiktok folder as fileName while the dialog shows a percentage. The HTTP
 * read and file write run on an IO thread, progress is posted to the views, and the finish step
 * returns to the main thread. On success the caller's onDownloadComplete callback gets the file's
 * length and path. On an IOException the partial file is deleted and an error toast is shown.
 * Either way the dialog then closes itself.
 */
package com.dalrotix.socialdownload.view.dialog

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseDialog
import com.dalrotix.socialdownload.base.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads url into the app's Tiktok folder as fileName while showing the progress, then hands
 * the saved length and path to the onDownloadComplete callback and closes.
 */
class DownloadingDialog(private val url: String, private val fileName: String) : BaseDialog() {
    override val contentViewId: Int
        get() = R.layout.dialog_downloading

    /**
     * Stays null until onDownloadComplete is called; if nothing is registered, a finished download
     * is saved silently.
     */
    private var downloadComplete: ((Long, String) -> Unit)? = null

    fun onDownloadComplete(downloadComplete: (Long, String) -> Unit) {
        this.downloadComplete = downloadComplete
    }

    override fun initializeViews() {
        // Back and outside taps cannot close the dialog, so it closes only through
        // dismissAllowingStateLoss once the download ends.
        isCancelable = false
    }

    override fun initializeComponents() {
    }

    override fun registerListeners() {
    }

    override fun initializeData() {
        val progressBar = view!!.findViewById<ProgressBar>(R.id.prgDownload)
        val txtProgress = view!!.findViewById<TextView>(R.id.txtProgress)
        val file = File(FileUtil.getFileTiktok(context!!, "Tiktok"), fileName)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    // download runs on an IO thread, so each progress update is posted to the
                    // progress bar's thread instead of touching the views directly.
                    download(file) { percent ->
                        progressBar.post {
                            progressBar.progress = percent
                            txtProgress.text = "$percent%"
                        }
                    }
                }
                // This runs back on the main thread after withContext returns, so file.length()
                // reports the fully written size.
                downloadComplete?.invoke(file.length(), file.path)
            } catch (e: IOException) {
                e.printStackTrace()
                // The same catch covers a non-success HTTP status thrown inside download. In that
                // case the output stream was never opened, and delete simply finds no file.
                file.delete()
                Toast.makeText(context, R.string.error_find_data, Toast.LENGTH_SHORT).show()
            }
            // This is reached after both success and failure. The state-loss variant still closes
            // the dialog if the host has already saved its state.
            dismissAllowingStateLoss()
        }
    }

    private fun download(file: File, onProgress: (Int) -> Unit) {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body!!
            // contentLength is -1 when the server sends no length; the total > 0 check then skips
            // progress rather than dividing by it.
            val total = body.contentLength()
            var read = 0L
            body.byteStream().use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val len = input.read(buffer)
                        if (len == -1) break
                        output.write(buffer, 0, len)
                        read += len
                        // Multiplying before dividing keeps precision: 4096 bytes read of 16384
                        // gives 100*4096/16384 = 25, and 1 of 3 gives 33.
                        if (total > 0) onProgress((100 * read / total).toInt())
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
    }
}
