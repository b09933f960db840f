/*
 * Main screen that, during data setup, initializes the Mobile Ads SDK and requests app details.
 * Only after a successful reply does it prepare an interstitial ad and flag success through the
 * view model's LiveData.
 */
package com.dalrotix.socialdownload.view

import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.ads.MobileAds
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseActivity
import com.dalrotix.socialdownload.extension.addTo
import com.dalrotix.socialdownload.manager.AdMobManager
import com.dalrotix.socialdownload.viewmodel.MainViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainActivity : BaseActivity() {
    /**
     * Created on first access and scoped to this activity, so it survives configuration changes.
     */
    val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this)[MainViewModel::class.java]
    }

    override fun getContentViewId() = R.layout.activity_main

    override fun initializeData() {
        super.initializeData()
        MobileAds.initialize(this)
        getAppDetail()

    }

    private fun getAppDetail() {
        //Get App Detail
        viewModel.getAppDetail().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            //Load Ad
                AdMobManager.initializeInterstitialAd(this)
            // Setting value is allowed only on the main thread, which observeOn guarantees here. A
            // failure is printed and leaves the flag unset.
            viewModel.appDetailSuccessLiveData.value = true

            }, {
                it.printStackTrace()
            }).addTo(autoDisposable)
    }
}
