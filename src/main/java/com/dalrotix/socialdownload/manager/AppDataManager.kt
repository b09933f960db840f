/*
 * Caches the app detail as a single JSON string in the default shared preferences, and the ad
 * manager reads it back through Gson. getAppDetail returns null until setAppDetail has stored a
 * value.
 */
package com.dalrotix.socialdownload.manager

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.dto.AppDetailDto

object AppDataManager {
    private val appPreference: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
    private const val KEY_APP_DETAIL = "app_detail"

    fun getAppDetail(): AppDetailDto? {
        val json = appPreference.getString(KEY_APP_DETAIL, null)
        return if (json != null) {
            Gson().fromJson(json, AppDetailDto::class.java)
        } else null
    }

    fun setAppDetail(appDetailDto: AppDetailDto) {
        val editor = this.appPreference.edit()
        editor.putString(KEY_APP_DETAIL, Gson().toJson(appDetailDto))
        // commit writes synchronously, so a getAppDetail call made right afterwards sees the new
        // value.
        editor.commit()
    }

}
