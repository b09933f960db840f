/*
 * Robolectric tests that start the app at its home screen and wait for the app detail loaded at
 * start. They then check what that detail drives: the stored ad settings and related apps, the
 * banner placed in the ad container, how often the interstitial ad shows, the more-apps dialog and
 * the two help dialogs. Every test goes through startWithDetail first, because the ad and
 * related-app checks read data that exists only once the view model reports success. Interstitial
 * shows are counted from log lines, so the tests compare counts before and after a step and never
 * rely on a fixed total.
 */
package com.dalrotix.socialdownload

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalrotix.socialdownload.manager.AdMobManager
import com.dalrotix.socialdownload.manager.AppDataManager
import com.dalrotix.socialdownload.view.MainActivity
import com.dalrotix.socialdownload.view.dialog.AppStoreDialog
import com.dalrotix.socialdownload.view.dialog.FbHelpDialog
import com.dalrotix.socialdownload.view.dialog.HelpDialog
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BackendTest {

    /**
     * Returns the home activity only once the view model's appDetailSuccessLiveData holds true.
     * Callers can then read AppDataManager and the ad views without racing the load.
     */
    private fun startWithDetail(): MainActivity {
        val activity = AppRunner.startToHome().get()
        AppRunner.waitFor("the app detail") { activity.viewModel.appDetailSuccessLiveData.value == true }
        return activity
    }

    /**
     * Counts log entries under the "InterstitialAd" tag. The difference between two calls is taken
     * as the number of shows in between.
     */
    private fun interstitialShows() = ShadowLog.getLogsForTag("InterstitialAd").size

    @Test
    fun appDetailAtStartIsStoredAndEachBannerContainerGetsAnAd() {
        val activity = startWithDetail()
        val detail = AppDataManager.getAppDetail()!!.data
        // showAds arrives as the string "3". The interstitial test below relies on this value as
        // the period between shows.
        assertEquals("3", detail.showAds)
        assertEquals("banner-unit-1", detail.dataAds.adMobBanner)
        assertEquals(2, detail.appRelate.size)
        val banner = activity.findViewById<ViewGroup>(R.id.lytBannerAd)
        // The banner container's first child must be an AdView that uses the stored adMobBanner
        // unit id.
        assertTrue(banner.getChildAt(0) is AdView)
        assertEquals("banner-unit-1", (banner.getChildAt(0) as AdView).adUnitId)
    }

    @Test
    fun interstitialShowsOnlyWhenTheCountIsANonZeroMultipleOfShowAds() {
        startWithDetail()
        var shows = interstitialShows()
        var steps = 0
        // The starting count is unknown, because startup may already have moved it. The loop steps
        // the count and tries to show until one show is logged, at most three times, and with a
        // period of 3 a multiple is reached within three steps.
        while (interstitialShows() == shows && steps++ < 3) {
            AdMobManager.increaseShowAdsCount()
            AdMobManager.showInterstitialAd()
        }
        assertEquals(shows + 1, interstitialShows())
        // The show moved the count one past the multiple: one more step is not a multiple of 3,
        // the next one is.
        shows = interstitialShows()
        AdMobManager.increaseShowAdsCount()
        AdMobManager.showInterstitialAd()
        // A second show call with no increase between must also show nothing. This proves that a
        // call which shows nothing leaves the count where it was, at the multiple plus 2.
        AdMobManager.showInterstitialAd()
        assertEquals(shows, interstitialShows())
        AdMobManager.increaseShowAdsCount()
        AdMobManager.showInterstitialAd()
        assertEquals(shows + 1, interstitialShows())
    }

    @Test
    fun moreAppsFromFacebookListsRelatedAppsOpensTheStoreAndCloses() {
        val activity = startWithDetail()
        AppRunner.navigate(activity, R.id.atcOpenFbHomeFragment)
        activity.findViewById<View>(R.id.btnMore).performClick()
        AppRunner.waitFor("the app store dialog") { AppRunner.find<AppStoreDialog>(activity)?.view != null }
        val dialog = AppRunner.find<AppStoreDialog>(activity)!!
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.lstAppStore)
        // The list is filled after the dialog's view exists, so the test waits until both related
        // apps are bound as rows.
        AppRunner.waitFor("the related apps") { list.childCount == 2 }
        val names = (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.txtAppName).text.toString() }
        assertEquals(listOf("Photo Editor", "Music Player"), names)
        assertEquals("Play the songs on your phone",
            list.getChildAt(1).findViewById<TextView>(R.id.txtAppDescription).text.toString())

        list.getChildAt(1).performClick()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.dalrotix.musicplayer", intent.dataString)

        dialog.requireView().findViewById<View>(R.id.btnClose).performClick()
        // Running pending work lets the dismissal finish, so the dialog is gone from the fragment
        // manager before find is checked.
        AppRunner.idle()
        assertNull(AppRunner.find<AppStoreDialog>(activity))
    }

    @Test
    fun instagramMenuOpensMoreAppsAndHelp() {
        val activity = startWithDetail()
        AppRunner.navigate(activity, R.id.atcOpenInsHomeFragment)
        activity.findViewById<View>(R.id.btnMenu).performClick()
        // The popup item is picked by its visible title, so the string resource must match the
        // menu text.
        AppRunner.clickPopupItem(activity.getString(R.string.common_more_app))
        AppRunner.waitFor("the app store dialog") { AppRunner.find<AppStoreDialog>(activity) != null }

        activity.findViewById<View>(R.id.btnMenu).performClick()
        AppRunner.clickPopupItem(activity.getString(R.string.common_help))
        val help = AppRunner.find<HelpDialog>(activity)!!
        // The Instagram help pager has six pages, while the Facebook help below has three.
        assertEquals(6, help.requireView().findViewById<ViewPager>(R.id.vpgHelp).adapter!!.count)
    }

    @Test
    fun facebookHelpPagesThroughItsPagesAndClosesAfterTheLast() {
        val activity = startWithDetail()
        AppRunner.navigate(activity, R.id.atcOpenFbHomeFragment)
        activity.findViewById<View>(R.id.btnHelp).performClick()
        AppRunner.idle()
        val help = AppRunner.find<FbHelpDialog>(activity)!!
        val pager = help.requireView().findViewById<ViewPager>(R.id.vpgHelp)
        val next = help.requireView().findViewById<View>(R.id.btnNext)
        assertEquals(3, pager.adapter!!.count)
        // Two Next clicks move the pager from page 0 to page 2, the last one. A third Next on the
        // last page dismisses the dialog instead of paging.
        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        next.performClick()
        AppRunner.idle()
        assertFalse(help.isAdded)
    }
}
