package com.dalrotix.socialdownload

import android.Manifest
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem
import com.dalrotix.socialdownload.repository.TikTokRepository
import com.dalrotix.socialdownload.view.MainActivity
import com.dalrotix.socialdownload.view.fragment.FbVideoPlayerActivity
import com.dalrotix.socialdownload.view.fragment.tiktok.TiktokDownloadFragment
import java.io.File
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class TikTokTest {
    /**
     * startForApp returns the address already stored in the system property when there is one, so
     * every instance of this class in the JVM shares one server.
     */
    private val server = StandInServer.startForApp()
    private val link = "https://www.tiktok.com/@dancer/video/7001?lang=en"
    /**
     * A getter, so the folder is resolved from the current application on each access rather than
     * once per instance.
     */
    private val folder get() = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Tiktok")

    /**
     * Rows left by an earlier test would throw off the saved.size counts below.
     */
    @Before
    fun freshDatabase() = AppRunner.resetDatabase()

    /**
     * Tab 0 is TikTok, 1 is Download TikTok and 2 is My Album, in the order checked by
     * checkTabsAndHome.
     */
    private fun openTikTok(tab: Int = 0) = AppRunner.open(R.id.atcOpenTiktokHomeFragment, tab)

    private fun submit(activity: MainActivity, url: String) {
        // Passing false leaves submitting to the button click.
        activity.findViewById<SearchView>(R.id.edtUrl).setQuery(url, false)
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // Runs the work the click posted, so assertions see its result.
        AppRunner.idle()
    }

    @Test
    fun homeHasThreeTabsAsksForStorageAndShowsTheTikTokPage() {
        val activity = openTikTok()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // The prompt pauses the screen; once it is refused, the screen resumes without asking again.
        AppRunner.controller.pause().resume()
        // The same request object shows no second prompt was made on resume.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertEquals("https://www.tiktok.com/", shadowOf(activity.findViewById<WebView>(R.id.wvTikTok)).lastLoadedUrl)
        // The system re-creates the screen's fragments after a rotation.
        AppRunner.checkTabsAndHome(AppRunner.recreate(), listOf("TikTok", "Download TikTok", "My Album"))
    }

    @Test
    fun submitRefusesEmptyAndNonTikTokLinksAndTakesQuerylessOnesWhole() {
        val activity = openTikTok(1)
        for (url in listOf("", "https://video.example/watch?v=1")) {
            submit(activity, url)
            // The empty link and the link from another host both get the same message.
            assertEquals(url, "The URL is not valid", AppRunner.message())
        }
        val webView = activity.findViewById<WebView>(R.id.wvTTDownloader)
        // Still null, so neither refused link reached the WebView.
        assertEquals(null, shadowOf(webView).lastLoadedUrl)
        submit(activity, "https://www.tiktok.com/@dancer/video/7001")
        assertEquals("https://ttdownloader.com/?url=https://www.tiktok.com/@dancer/video/7001", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun downloadPageGivesDetailsAndEachButtonSavesItsFile() {
        val activity = openTikTok(1)
        submit(activity, link)
        val webView = activity.findViewById<WebView>(R.id.wvTTDownloader)
        assertEquals("https://ttdownloader.com/?url=https://www.tiktok.com/@dancer/video/7001", shadowOf(webView).lastLoadedUrl)
        // The WebView's part: the page loads (two page-finished calls a load) and its markup is
        // handed back by evaluateJavascript.
        val page = URL("$server/download?url=" + URLEncoder.encode(link, "UTF-8")).readText()
        // The app reads the markup only after its page-finished calls; each load here takes two.
        fun pageLoaded() {
            repeat(2) { shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl) }
            AppRunner.idle()
        }
        pageLoaded()
        // JSONObject.quote turns the page into a JSON string literal, the form evaluateJavascript
        // passes back.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(page))
        pageLoaded()

        val download = AppRunner.find<TiktokDownloadFragment>(activity)!!.requireView()
        AppRunner.waitFor("the video details") { download.findViewById<View>(R.id.lytResult).visibility == View.VISIBLE }
        assertEquals("Video 7001 by @dancer", download.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("dancer", download.findViewById<TextView>(R.id.txtAuthor).text.toString())
        AppRunner.waitFor("the thumbnail") { download.findViewById<ImageView>(R.id.imageVideo).drawable != null }

        val saved = mutableListOf<TikTokVideoItem>()
        // observeForever needs no lifecycle owner and keeps saved equal to the latest table
        // contents.
        TikTokRepository.getAllItem().observeForever { saved.clear(); saved.addAll(it) }
        for ((button, type) in listOf(R.id.btnDownloadNoWatermark to ".mp4", R.id.btnDownloadMusic to ".mp3")) {
            val before = saved.size
            download.findViewById<View>(button).performClick()
            // Each click must add exactly one row.
            AppRunner.waitFor("the $type download") { saved.size == before + 1 }
            val item = saved.single { it.name.endsWith(type) }
            assertEquals(folder, File(item.pathFile).parentFile)
            val source = File("stubs/server/data/media/" + if (type == ".mp3") "sound.mp3" else "clip.mp4")
            // Equal lengths show the whole media file was copied from the server.
            assertEquals(source.length(), File(item.pathFile).length())
        }
        // A new lookup drops the links while the last result still shows; its buttons then do nothing.
        submit(activity, link)
        download.findViewById<View>(R.id.btnDownloadWatermark).performClick()
        AppRunner.idle()
        // Still the two rows saved earlier, so the watermark click added nothing.
        assertEquals(2, saved.size)
    }

    @Test
    fun galleryListsSavedVideosPlaysSharesAndDeletes() {
        folder.mkdirs()
        // The file needs real content because the delete step checks that it is gone.
        val video = File(folder, "1700000000000.mp4").apply { writeBytes(ByteArray(1000)) }
        runBlocking {
            TikTokRepository.insert(TikTokVideoItem(video.path, 5, "0.0 MB", video.name))
            // This row's file is never created.
            TikTokRepository.insert(TikTokVideoItem(File(folder, "gone.mp4").path, 6, "1 MB", "gone.mp4"))
        }
        // The newest comes first.
        val saved = mutableListOf<TikTokVideoItem>()
        TikTokRepository.getAllItem().observeForever { saved.clear(); saved.addAll(it) }
        AppRunner.waitFor("the saved videos") { saved.size == 2 }
        assertEquals(listOf("gone.mp4", video.name), saved.map { it.name })
        val activity = openTikTok(2)
        // There are two saved rows but one list row: the entry whose file is missing is not shown.
        AppRunner.waitFor("the gallery") { activity.findViewById<RecyclerView?>(R.id.lstVideo)?.childCount == 1 }
        val row = activity.findViewById<RecyclerView>(R.id.lstVideo).getChildAt(0)
        assertEquals(video.name, row.findViewById<TextView>(R.id.file_name_text).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoVideo).visibility)

        row.findViewById<View>(R.id.playvideo).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(FbVideoPlayerActivity::class.java.name, play.component!!.className)
        // The extra holds the full file path, not just the name.
        assertEquals(video.path, play.getStringExtra("videoFileName"))
        row.findViewById<View>(R.id.sharevideo).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        row.findViewById<View>(R.id.deletevideo).performClick()
        // The delete click opens a confirm dialog, and nothing is removed until its positive
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        AppRunner.waitFor("the deletion") { activity.findViewById<RecyclerView>(R.id.lstVideo).adapter!!.itemCount == 0 }
        // Deleting removes the file on disk as well as the list row.
        assertFalse(video.exists())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNoVideo).visibility)
    }
}
