/*
 * Robolectric checks of app start. The app reaches Home showing the Facebook, Instagram and TikTok
 * cards, and Rate opens the app's store page. Destroying the activity during the splash does not
 * crash. A message dialog opened from another message's OK button is shown after the first one
 * closes.
 */
package com.dalrotix.socialdownload

import android.content.Intent
import android.os.Looper
import android.view.View
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnHomeWithThreeCardsAndRateOpensStorePage() {
        val activity = AppRunner.startToHome().get()
        val texts = AppRunner.texts(activity.window.decorView)
        // The whole text list is the failure message, so a missing card name shows what was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Facebook", "Instagram", "TikTok")))

        activity.findViewById<View>(R.id.btnRate).performClick()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Rate must start an ACTION_VIEW intent on the market scheme with the app's package id.
        assertEquals("market://details?id=com.dalrotix.socialdownload", intent.dataString)
    }

    @Test
    fun leavingDuringTheSplashDoesNotCrash() {
        StandInServer.startForApp()
        // The activity is taken through pause, stop and destroy before the splash ends. The
        // 2-second idle then runs any delayed splash work against the destroyed activity.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun aMessageOpenedFromAnotherMessagesOkIsShown() {
        val activity = AppRunner.startToHome().get()
        // The second dialog is opened from the first one's OK callback, so it must appear after
        // AppRunner.message closes the first.
        activity.showMessageDialog("first") { activity.showMessageDialog("second") }
        assertEquals("first", AppRunner.message())
        assertEquals("second", AppRunner.message())
    }
}
