/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here. It lets the app's ad
 * code run: nothing is fetched, a banner is a plain labelled box, and an interstitial reports
 * itself loaded after loadAd so that the app's show rule can be followed: show() logs, and the
 * ad counts as closed at once.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context) {
        Log.d("MobileAds", "initialize() stand-in")
    }
}

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

class AdView(context: Context?) : TextView(context) {
    var adSize: AdSize? = null
    var adUnitId: String = ""
    var adListener: AdListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
    }

    fun loadAd(request: AdRequest) {
        adListener?.onAdLoaded()
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * Neither loadAd here ever calls onAdFailedToLoad; the real SDK loads over the network and can
     * fail.
     */
    fun loadAd(request: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        Log.d("InterstitialAd", "show() $adUnitId")
        isLoaded = false
        adListener?.onAdClosed()
    }
}
