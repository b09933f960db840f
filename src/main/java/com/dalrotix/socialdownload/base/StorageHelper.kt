/*
 * Reports true only when external storage is mounted for reading and writing.
 */
package com.dalrotix.socialdownload.base

import android.os.Environment

object StorageHelper {
    fun isExternalStorageReadableAndWritable(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}
