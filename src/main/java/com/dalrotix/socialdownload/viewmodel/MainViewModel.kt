/*
 * Loads app details from the backend and stores the whole response in AppDataManager. The request
 * uses fields fixed at construction, and nothing is sent or stored until the returned Single is
 * subscribed.
 */
package com.dalrotix.socialdownload.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalrotix.socialdownload.manager.AppDataManager
import com.dalrotix.socialdownload.webservice.Client
import io.reactivex.Single

class MainViewModel(application: Application) : AndroidViewModel(application) {

    val appDetailSuccessLiveData = MutableLiveData<Boolean>(false)
    private val appVersion = 3
    private val timestamp = System.currentTimeMillis()
    private val deviceMac = "11:22:33:44:55:66"
    private val deviceName = Build.PRODUCT
    fun getAppDetail(): Single<Boolean> {
        return Client.serviceBackend.getAppDetail(
            appVersion = appVersion,
            deviceMac = deviceMac,
            deviceName = deviceName,
            timestamp = timestamp
        ).flatMap { appDetailDto ->
            run {
                // Stored before emitting, so a true result means AppDataManager holds the details;
                // a failed request errors instead of emitting false.
                AppDataManager.setAppDetail(appDetailDto)
                Single.just(true)
            }
        }
    }
}
