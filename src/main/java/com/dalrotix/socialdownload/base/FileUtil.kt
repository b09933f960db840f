/*
 * Helpers for clipboard text, download folders and sharing saved media. Folders are resolved under
 * external storage, through the Storage library or the app-specific external files directory, and
 * created when missing. The share methods turn a file path into a content URI through the app's
 * FileProvider on Android 7.0 and above, or a file URI below that, and then open a system chooser.
 */
package com.dalrotix.socialdownload.base

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.snatik.storage.Storage
import java.io.File

object FileUtil {
    fun getFirstTextFromClipBoard(activity: Activity): String {
        val clipboard =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the first clip item is read; an absent clip or an item with no text gives an empty
        // string.
        val primaryClip = clipboard.primaryClip
        return if (primaryClip != null) {
            val data = primaryClip.getItemAt(0)
            data.text?.toString() ?: ""
        } else {
            ""
        }
    }

    private fun shareVideoFile(context: Context, pathFile: String) {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_STREAM, pathFile)
        share.type = "image/*"
    }

    /**
     * Deletes each file whose full path string equals uri exactly; a null array or no match leaves
     * everything untouched.
     */
    fun deleteFileName(uri: String, list: Array<File>?) {
        list?.forEach {
            if (it.toString() == uri)
                it.delete()
        }
    }

    /**
     * Builds <external storage>/Download/<type>/ and creates it when missing; the File is returned
     * either way, e.g. type "video" gives .../Download/video/.
     */
    fun getFile(context: Context, type: String): File {
        val storage = Storage(context)
        val dir = storage.externalStorageDirectory + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + type + "/"
        val file = File(dir)
        if (!storage.isDirectoryExists(dir)) {
            storage.createDirectory(dir)
        }
        return file
    }

    fun getFileTiktok(context: Context, type: String): File {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        val path =
            context.getExternalFilesDir(null)!!.absolutePath + "/" + "Tiktok"
        val file = File(path)
        file.mkdirs()
        return file
    }

    fun shareVideoFile(path: String, context: Context, activity: Activity) {
        val video = File(path)
        // From API 24, file URIs cannot be passed to other apps, so a content URI is used; the
        // authority has to match the one the FileProvider is declared with.
        val videoURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "com.dalrotix.socialdownload.provider",
                video
            )
        } else {
            Uri.fromFile(video)
        }


        // The chooser lets the user pick the receiving app, and the stream is offered as
        // video/mp4.
        ShareCompat.IntentBuilder.from(activity)
            .setStream(videoURI)
            .setType("video/mp4")
            .setChooserTitle("Share video...")
            .startChooser()
    }

    fun shareImageFile(path: String, context: Context, activity: Activity) {
        val image = File(path)
        val imageURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "com.dalrotix.socialdownload.provider",
                image
            )
        } else {
            Uri.fromFile(image)
        }
        ShareCompat.IntentBuilder.from(activity)
            .setStream(imageURI)
            .setType("image/*")
            .setChooserTitle("Share image...")
            .startChooser()
    }
}
