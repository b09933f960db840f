/*
 * Robolectric tests of the Instagram part: the three-tab home, capturing the login from the web
 * tab's cookies, the download tab's checks, fetching posts from the local server and saving their
 * media, and the gallery of saved files. Tests log in by setting AccountManager values directly,
 * because the download tab refuses links without a login. Saved media is checked in two places:
 * the records in ItemInstagramRepository, and the files in the Instagram folder under the app's
 * external files directory. Some tests hold back AsyncTask work or break the target folder to
 * reach failure paths.
 */
package com.dalrotix.socialdownload

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import com.dalrotix.socialdownload.repository.ItemInstagramRepository
import com.dalrotix.socialdownload.util.AccountManager
import com.dalrotix.socialdownload.view.fragment.instagram.MyDownloadTask
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class InstagramTest {
    /**
     * Base URL of the local server. Post links under /p/ and media under /media/ are served from
     * it.
     */
    private val server = StandInServer.startForApp()
    /**
     * A getter, so the folder is worked out again on every use. It is the folder the app saves
     * into, and it may not exist yet.
     */
    private val folder get() = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Instagram")

    @Before
    fun freshDatabase() = AppRunner.resetDatabase()

    private fun openInstagram(tab: Int = 0, intent: Intent? = null) =
        AppRunner.open(R.id.atcOpenInsHomeFragment, tab, intent)

    /**
     * Gives AccountManager a user id and a session id without going through the web login.
     */
    private fun logIn() {
        AccountManager.initialize()
        AccountManager.setUserId("4242")
        AccountManager.setSessionId("session-1")
    }

    /**
     * Waits until at least one item exists, so it suits only tests that expect a saved item. The
     * observer stays registered, so the returned list keeps changing with later emissions.
     */
    private fun saved(): List<ItemInstagram> {
        val items = mutableListOf<ItemInstagram>()
        ItemInstagramRepository.getAllItemLiveData().observeForever { items.clear(); items.addAll(it) }
        AppRunner.waitFor("the saved items") { items.isNotEmpty() }
        return items
    }

    @Test
    fun homeHasThreeTabsWhoseTitleFollowsAndHomeGoesBack() {
        openInstagram()
        // The system re-creates the screen's fragments after a rotation.
        AppRunner.checkTabsAndHome(AppRunner.recreate(), listOf("Instagram", "Download Instagram", "My Album"))
    }

    @Test
    fun webTabKeepsTheLoginOnceTheCookiesHoldIt() {
        val activity = openInstagram()
        val webView = activity.findViewById<WebView>(R.id.wvInstagram)
        assertEquals("https://instagram.com/", shadowOf(webView).lastLoadedUrl)
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://instagram.com/", "sessionid=session-9")
        // A session cookie alone is not enough. After this load the user id is still null.
        shadowOf(webView).webViewClient.onLoadResource(webView, "https://instagram.com/")
        AccountManager.initialize()
        assertEquals(null, AccountManager.getUserId())
        cookies.setCookie("https://instagram.com/", "csrftoken=token-1")
        cookies.setCookie("https://instagram.com/", "ds_user_id=777")
        // Once csrftoken and ds_user_id are also set, the next resource load stores user id 777
        // together with the session id from the earlier cookie.
        shadowOf(webView).webViewClient.onLoadResource(webView, "https://instagram.com/")
        assertEquals("777", AccountManager.getUserId())
        assertEquals("session-9", AccountManager.getSessionId())
        // The access token is read from the #access_token= part of the finished page's URL: here
        // "tok-5".
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://instagram.com/#access_token=tok-5")
        assertEquals("tok-5", AccountManager.getAccessToken())
    }

    @Test
    fun webTabWithoutNetworkShowsTheNetworkMessage() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, opening the web tab shows the no-network message.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = openInstagram()
        assertEquals(activity.getString(R.string.common_message_error_networkConnectionNotFound), AppRunner.message())
    }

    @Test
    fun downloadRefusesAnEmptyLinkAMissingLoginAndTextThatIsNoLink() {
        val activity = openInstagram(1)
        // The checks run in order: an empty field gives the invalid-URL message, and a valid link
        // without a login gives the login message. In neither case is the result area shown.
        activity.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("The URL is not valid.", AppRunner.message())
        activity.findViewById<SearchView>(R.id.edtUrl).setQuery("$server/p/video01/", false)
        activity.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("Please login Instagram.", AppRunner.message())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lytResult).visibility)

        logIn()
        activity.findViewById<SearchView>(R.id.edtUrl).setQuery("not a link", false)
        activity.findViewById<View>(R.id.btnDownload).performClick()
        // With a login, text that is no link is refused only after the lookup runs. The test
        // therefore waits for the message dialog before reading it.
        AppRunner.waitFor("the message") {
            ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog().findViewById<View?>(R.id.txtMessage) != null
        }
        assertEquals(activity.getString(R.string.error_find_data), AppRunner.message())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lytResult).visibility)
    }

    @Test
    fun aVideoThatCannotBeFetchedOrSavedEndsAsFailed() {
        logIn()
        // The app's folder is taken by a file, so the video cannot be written.
        folder.parentFile!!.mkdirs()
        folder.writeText("")
        val activity = openInstagram(1)
        activity.findViewById<SearchView>(R.id.edtUrl).setQuery("$server/p/video01/", false)
        activity.findViewById<View>(R.id.btnDownload).performClick()
        AppRunner.waitFor("the post") { activity.findViewById<TextView>(R.id.txtNameInfo).text.isNotEmpty() }
        // Waits until no progress dialog is still showing, which marks the end of the download
        // attempt.
        AppRunner.waitFor("the download to end") {
            ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().none { it.isShowing }
        }

        // Offline: the request itself fails.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        var result: Boolean? = null
        // Arguments: context, URL, file name, list position and listener. onDownloadComplete
        // receives false when the download fails.
        MyDownloadTask(activity, "http://127.0.0.1:$port/clip.mp4", "offline.mp4", 0, object : MyDownloadTask.DownloadListener {
            override fun onDownloadComplete(download: Boolean, pos: Int) { result = download }
            override fun downloadProgress(status: Int) {}
        }).execute()
        AppRunner.waitFor("the failed download") { result != null }
        assertEquals(false, result)
    }

    @Test
    fun leavingWhileTheImageLoadsDoesNotCrash() {
        logIn()
        val tasks = mutableListOf<Runnable>()
        // AsyncTask work is collected instead of run, so the test decides when the image task
        // executes.
        ShadowPausedAsyncTask.overrideExecutor { tasks.add(it) }
        val activity = openInstagram(1)
        activity.findViewById<SearchView>(R.id.edtUrl).setQuery("$server/p/image01/", false)
        activity.findViewById<View>(R.id.btnDownload).performClick()
        AppRunner.waitFor("the image task") { tasks.isNotEmpty() }
        // The user leaves for home before the image task runs. The held tasks then run against a
        // screen that is gone, and the app must stay on the home destination.
        activity.findViewById<View>(R.id.btnHome).performClick()
        AppRunner.idle()
        tasks.forEach { it.run() }
        AppRunner.idle()
        assertEquals(R.id.homeFragment, AppRunner.destination(activity))
    }

    @Test
    fun pastedVideoPostShowsItsOwnerPlaysAndIsSaved() {
        logIn()
        val activity = openInstagram(1)
        activity.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("link", "$server/p/video01/"))
        activity.findViewById<View>(R.id.btnPaste).performClick()
        assertEquals("$server/p/video01/", activity.findViewById<SearchView>(R.id.edtUrl).query.toString())
        activity.findViewById<View>(R.id.btnDownload).performClick()

        AppRunner.waitFor("the post") { activity.findViewById<TextView>(R.id.txtNameInfo).text.isNotEmpty() }
        // Owner name and like count come from the post's data on the server.
        assertEquals("traveller", activity.findViewById<TextView>(R.id.txtNameInfo).text.toString())
        assertEquals("120 likes", activity.findViewById<TextView>(R.id.txtLike).text.toString())
        AppRunner.waitFor("the owner's picture") { activity.findViewById<ImageView>(R.id.imgInfo).drawable != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lytVideo).visibility)
        assertEquals("$server/media/clip.mp4",
            shadowOf(activity.findViewById<android.widget.VideoView>(R.id.videoResult)).videoURIString)

        val item = saved().single()
        assertTrue(item.isVideo)
        assertEquals(folder.path, File(item.pathFile).parent)
        // The saved file must match the server's clip byte for byte in length. The path is
        // relative to the test's working directory.
        assertEquals(File("stubs/server/data/media/clip.mp4").length(), File(item.pathFile).length())
        // After saving, the app starts a chooser to open the video. Peeking first avoids consuming
        // the intent before it exists.
        AppRunner.waitFor("the video to open") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        // A download cancelled while it runs leaves no file and no record.
        lateinit var task: MyDownloadTask
        // The task cancels itself at its first progress report. lateinit is needed because the
        // listener refers to the task being built.
        task = MyDownloadTask(activity, "$server/media/clip.mp4", "cancelled.mp4", 0, object : MyDownloadTask.DownloadListener {
            override fun onDownloadComplete(download: Boolean, pos: Int) {}
            override fun downloadProgress(status: Int) { task.cancel(false) }
        })
        task.execute()
        AppRunner.waitFor("the cancelled download") { task.status == AsyncTask.Status.FINISHED }
        // The short pause lets any late database write or file write land before the checks.
        Thread.sleep(300)
        assertEquals(listOf(item.name), saved().map { it.name })
        assertFalse(File(folder, "cancelled.mp4").exists())
    }

    @Test
    fun sharedImagePostStartsAtOnceAndIsShownAndSaved() {
        logIn()
        // With storage mounted, a shared ACTION_SEND text fills the URL field and starts the
        // download without a click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val shared = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$server/p/image01/")
        val activity = openInstagram(1, shared)
        assertEquals("$server/p/image01/", activity.findViewById<SearchView>(R.id.edtUrl).query.toString())
        AppRunner.waitFor("the image") { activity.findViewById<ImageView>(R.id.imgResult).drawable != null }
        assertEquals("painter", activity.findViewById<TextView>(R.id.txtNameInfo).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lytImageRs).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lytVideo).visibility)
        val item = saved().single()
        assertFalse(item.isVideo)
        assertTrue(File(item.pathFile).exists())
        // Images are saved as .png files in the Instagram folder.
        assertTrue(item.pathFile.startsWith(folder.path) && item.pathFile.endsWith(".png"))
    }

    @Test
    fun imagePostWithoutStorageIsShownButNotSaved() {
        logIn()
        // With storage removed, the image is still shown, but saving fails with an "Error" toast
        // and leaves no file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        val activity = openInstagram(1)
        activity.findViewById<SearchView>(R.id.edtUrl).setQuery("$server/p/image01/", false)
        activity.findViewById<View>(R.id.btnDownload).performClick()
        AppRunner.waitFor("the image") { activity.findViewById<ImageView>(R.id.imgResult).drawable != null }
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertEquals(0, folder.listFiles()?.size ?: 0)
    }

    @Test
    fun infoMenuOpensInstagram() {
        val activity = openInstagram(1)
        activity.findViewById<View>(R.id.btnMenuInfo).performClick()
        AppRunner.clickPopupItem(activity.getString(R.string.common_info))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The info menu opens Instagram's site with an ACTION_VIEW intent.
        assertEquals("http://instagram.com/", intent.dataString)
    }

    @Test
    fun galleryListsSavedFilesOpensThemSharesAndDeletes() {
        folder.mkdirs()
        val image = File(folder, "Ins_1.png").apply { writeBytes(File("stubs/server/data/media/photo.png").readBytes()) }
        val video = File(folder, "Ins_2.mp4").apply { writeBytes(ByteArray(1000)) }
        runBlocking {
            // Listed oldest first, whatever the order of saving.
            ItemInstagramRepository.insert(ItemInstagram(video.path, true, "0.01 MB", video.name, 3))
            ItemInstagramRepository.insert(ItemInstagram(image.path, false, "0.01 MB", image.name, 2))
            ItemInstagramRepository.insert(ItemInstagram(File(folder, "gone.png").path, false, "1 MB", "gone.png", 4))
        }
        val activity = openInstagram(2)
        AppRunner.waitFor("the gallery") { activity.findViewById<RecyclerView?>(R.id.lstImage)?.childCount == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.lstImage)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lytEmpty).visibility)
        val imageRow = list.getChildAt(0)
        assertEquals(image.name, imageRow.findViewById<TextView>(R.id.txtFileName).text.toString())

        imageRow.findViewById<View>(R.id.mediaItem).performClick()
        AppRunner.idle()
        assertNotNull(ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().dismiss()
        list.getChildAt(1).findViewById<View>(R.id.mediaItem).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, open.action)
        assertEquals("video/*", open.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        imageRow.findViewById<View>(R.id.btnEdit).performClick()
        AppRunner.clickPopupItem(activity.getString(R.string.share))
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("image/*", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // Delete from the row's menu asks for confirmation. The image's file and row are then
        // removed, leaving the video as the only row.
        imageRow.findViewById<View>(R.id.btnEdit).performClick()
        AppRunner.clickPopupItem(activity.getString(R.string.common_delete))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        AppRunner.waitFor("the deletion") { list.adapter!!.itemCount == 1 }
        assertFalse(image.exists())
        assertEquals(video.name, list.getChildAt(0).findViewById<TextView>(R.id.txtFileName).text.toString())
    }
}
