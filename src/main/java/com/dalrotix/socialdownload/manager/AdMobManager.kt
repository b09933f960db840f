/*
 * Sets up banner and interstitial ads from the ad unit ids in the cached app detail, and keeps
 * them filled by requesting an ad at setup and again whenever one closes. Interstitials are
 * limited by a shared counter checked against a maximum parsed from the app detail.
 * initializeInterstitialAd must run before showInterstitialAd can show anything.
 */
package com.dalrotix.socialdownload.manager

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

object AdMobManager {
    /**
     * Left uninitialized when no app detail is cached, which is why showInterstitialAd checks
     * isInitialized before using it.
     */
    private lateinit var interstitialAd: InterstitialAd
    private const val TAG = "AdMobManager"
    /**
     * Show interval read from the app detail; 0 turns interstitials off.
     */
    private var showAdsMax = 0
    private var showAdsCount = 0

    fun initializeBannerAd(adView: AdView) {
        // With no cached app detail the view gets no ad unit id and no request.
        val appDetail = AppDataManager.getAppDetail() ?: return
        val adMobBanner = appDetail.data.dataAds.adMobBanner
        adView.apply {
            this.adUnitId = adMobBanner
            this.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d(TAG, "onAdLoaded()...")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "onAdFailedToLoad()... $errorCode")
                }

                override fun onAdClosed() {
                    Log.d(TAG, "onAdClosed()...")
                    // Requests a fresh banner so the view is refilled after the ad closes.
                    loadBannerAdRequest(adView)
                }
            }
        }
        loadBannerAdRequest(adView)
    }

    fun initializeInterstitialAd(context: Context) {
        val appDetail = AppDataManager.getAppDetail() ?: return
        val dataAds = appDetail.data.dataAds
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = dataAds.adMobInter
            // A missing or non-numeric showAds value throws here and falls back to 0, which
            // disables showing.
            showAdsMax = try {
                Integer.parseInt(appDetail.data.showAds)
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d(TAG, "onAdLoaded()...")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "onAdFailedToLoad()... $errorCode")
                }

                override fun onAdClosed() {
                    Log.d(TAG, "onAdClosed()...")
                    // A loaded interstitial is used up when shown, so a new one is requested as
                    // soon as it closes.
                    loadInterstitialAdRequest()
                }
            }
        }
        loadInterstitialAdRequest()
    }

    // Shows the ad only when the counter is a non-zero multiple of showAdsMax.
    fun showInterstitialAd() {
        if (::interstitialAd.isInitialized) {
            if (interstitialAd.isLoaded) {
                if (showAdsCount != 0) {
                    // Example: with showAdsMax 3 and count 3 the ad shows and the count moves to
                    // 4, so nothing shows again until increaseShowAdsCount brings the count to 6.
                    if (showAdsMax != 0 && showAdsCount % showAdsMax == 0) {
                        interstitialAd.show()
                        increaseShowAdsCount()
                    }
                }
            }
        }
    }

    private fun loadBannerAdRequest(adView: AdView) {
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadInterstitialAdRequest() {
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }

    fun increaseShowAdsCount() {
        showAdsCount += 1
    }
}
