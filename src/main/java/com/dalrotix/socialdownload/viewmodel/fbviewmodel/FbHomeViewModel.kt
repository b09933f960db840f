/*
 * getAppStoreList fetches the related-app list with request fields fixed at construction. getMedia
 * turns a given string into a Uri. The view model also keeps a caller-managed boolean flag and a
 * list of strings for its own lifetime.
 */
package com.dalrotix.socialdownload.viewmodel.fbviewmodel

import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import com.dalrotix.socialdownload.dto.AppDetailDataDto
import com.dalrotix.socialdownload.webservice.Client
import io.reactivex.Single

class FbHomeViewModel(application: Application) : AndroidViewModel(application) {
    private val appVersion = 3
    private val timestamp = System.currentTimeMillis()
    private val deviceMac = "11:22:33:44:55:66"
    private val deviceName = Build.PRODUCT
    private var sentToSettings = false
    var downloadList: ArrayList<String> = ArrayList()
    /**
     * Only parses the given string; nothing checks that it names an existing file or resource.
     */
    fun getMedia(mediaName: String): Uri {
        return Uri.parse(
            mediaName
        )
    }

    fun getAppStoreList(): Single<List<AppDetailDataDto>> {
        return Client.serviceBackend.getAppDetail(
            appVersion = appVersion,
            deviceMac = deviceMac,
            deviceName = deviceName,
            timestamp = timestamp
        ).flatMap { appDetailDto -> Single.just(appDetailDto.data.appRelate) }
    }

    fun getSentToSettings(): Boolean {
        return sentToSettings
    }

    fun setSentToSettings(sentToSettings: Boolean) {
        this.sentToSettings = sentToSettings
    }
}
