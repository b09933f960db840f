package com.dalrotix.socialdownload

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnHomeWithThreeCardsAndRateOpensStorePage() {
        val activity = AppRunner.startToHome().get()
        val texts = AppRunner.texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Facebook", "Instagram", "TikTok")))

        activity.findViewById<View>(R.id.btnRate).performClick()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.dalrotix.socialdownload", intent.dataString)
    }
}
