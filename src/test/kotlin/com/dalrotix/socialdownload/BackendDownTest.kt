/*
 * Checks that the app still works without its backend. The backend URL property points at a closed
 * local port, and the backend server is not started. The app must still reach Home, report the
 * app-detail request as failed, add no banner, and open no app-store dialog from the Facebook
 * screen's More button.
 */
package com.dalrotix.socialdownload

import android.view.View
import android.view.ViewGroup
import com.dalrotix.socialdownload.view.dialog.AppStoreDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class BackendDownTest {

    @Test
    fun withoutTheBackendTheAppReachesHomeWithoutBannerAndMoreAppsOpensNothing() {
        // A local port that nobody listens on.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        // Set before the activity starts, so the app's backend calls go to the closed port.
        System.setProperty("socialdownload.backendUrl", "http://127.0.0.1:$port")
        val activity = AppRunner.startToHome(withServer = false).get()
        // The sleep gives the background request time to fail on its own thread before the main
        // looper is run to deliver the result.
        Thread.sleep(500)
        AppRunner.idle()
        // false, not null, shows that the failure was delivered rather than never reported.
        assertEquals(false, activity.viewModel.appDetailSuccessLiveData.value)
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.lytBannerAd).childCount)

        AppRunner.navigate(activity, R.id.atcOpenFbHomeFragment)
        activity.findViewById<View>(R.id.btnMore).performClick()
        Thread.sleep(500)
        AppRunner.idle()
        // More must not open the app-store dialog when the app list could not be loaded.
        assertNull(AppRunner.find<AppStoreDialog>(activity))
    }
}
