package com.dalrotix.socialdownload.util

import android.content.Context

/**
 * Keeps the running number that names the next saved Facebook video (Video-N.mp4).
 */
object PrefManager {
    private const val PREF_NAME = "FILE_NAME_PREF"
    private const val KEY_FILE_NAME = "FILE_NAME"

    /**
     * Defaults to 1 when nothing is stored, so the first number handed out is 1.
     */
    fun getFileName(context: Context): Int =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_FILE_NAME, 1)

    fun setFileName(fileName: Int, context: Context) {
        // apply() writes to disk in the background; a read right after already sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putInt(KEY_FILE_NAME, fileName).apply()
    }
}
