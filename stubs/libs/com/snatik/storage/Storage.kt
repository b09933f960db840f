/*
 * Stand-in for android-storage, which is not served here: the three calls the app makes, done
 * with java.io.File on the external storage directory.
 */
package com.snatik.storage

import android.content.Context
import android.os.Environment
import java.io.File

class Storage(context: Context) {
    val externalStorageDirectory: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    fun isDirectoryExists(path: String) = File(path).isDirectory

    fun createDirectory(path: String) = File(path).mkdirs()
}
