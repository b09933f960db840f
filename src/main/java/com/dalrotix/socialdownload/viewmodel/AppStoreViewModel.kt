/*
 * Fetches the related-app list from the backend: getAppStoreList sends this view model's fixed
 * version, MAC, device name and timestamp to getAppDetail and narrows the response to its
 * data.appRelate list.
 */
package com.dalrotix.socialdownload.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import com.dalrotix.socialdownload.dto.AppDetailDataDto
import com.dalrotix.socialdownload.webservice.Client
import io.reactivex.Single

class AppStoreViewModel(application: Application) : AndroidViewModel(application) {
    private val appVersion = 3
    /**
     * Read once at construction, so every call from this instance sends the same timestamp.
     */
    private val timestamp = System.currentTimeMillis()
    private val deviceMac = "11:22:33:44:55:66"
    private val deviceName = Build.PRODUCT
    fun getAppStoreList(): Single<List<AppDetailDataDto>> {
        return Client.serviceBackend.getAppDetail(
            appVersion = appVersion,
            deviceMac = deviceMac,
            deviceName = deviceName,
            timestamp = timestamp
        ).flatMap { appDetailDto -> Single.just(appDetailDto.data.appRelate) }
    }
}
