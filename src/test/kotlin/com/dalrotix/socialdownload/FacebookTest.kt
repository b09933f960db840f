/*
 * Robolectric tests of the Facebook part: the three-tab home, the web tab that passes found video
 * links to a confirm dialog, the download tab that checks pasted links, the receiver that records
 * finished downloads for the album, and the video player activity. Downloads are observed through
 * Robolectric's shadow DownloadManager. A test finds the newest request id with a query, then
 * reads that request's URI and destination from its shadow. Each test starts from a reset
 * database, so album records and repeated-link checks from one test do not leak into another.
 */
package com.dalrotix.socialdownload

import android.Manifest
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.socialdownload.database.entity.RecordingItem
import com.dalrotix.socialdownload.repository.RecordingItemRepository
import com.dalrotix.socialdownload.util.PrefManager
import com.dalrotix.socialdownload.view.MainActivity
import com.dalrotix.socialdownload.view.dialog.CheckPermissionDialog
import com.dalrotix.socialdownload.view.dialog.ConfirmDownloadDialog
import com.dalrotix.socialdownload.view.fragment.FbVideoPlayerActivity
import com.dalrotix.socialdownload.view.fragment.facebook.FaceBookWebFragment
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    /**
     * The base URL comes from the local server, followed by a media path with a query string.
     * Tests compare this exact text with the clipboard, the download request and the player
     * extras, so it must pass through the app unchanged.
     */
    private val videoUrl = StandInServer.startForApp() + "/media/clip.mp4?id=7&from=page"

    @Before
    fun freshDatabase() = AppRunner.resetDatabase()

    private fun openFacebook(tab: Int = 0) = AppRunner.open(R.id.atcOpenFbHomeFragment, tab)

    /**
     * Shadow of the system DownloadManager, whose requestCount counts the requests the app has
     * enqueued.
     */
    private fun downloads(activity: Context) = shadowOf(activity.getSystemService(DownloadManager::class.java))

    /** The id of the newest download request. */
    private fun lastDownload(activity: Context): Long =
        activity.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use {
            // The cursor's last row wins. With no rows the result stays -1.
            var id = -1L
            while (it.moveToNext()) id = it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
            id
        }

    private fun paste(activity: MainActivity, text: String) {
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // The text is put on the clipboard as plain text. The app's paste button is then expected
        // to copy it into the URL field.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text))
        activity.findViewById<View>(R.id.btnPaste).performClick()
    }

    @Test
    fun homeHasThreeTabsWhoseTitleFollowsAndHomeGoesBack() {
        openFacebook()
        // The system re-creates the screen's fragments after a rotation.
        AppRunner.checkTabsAndHome(AppRunner.recreate(), listOf("Facebook", "Download Video", "My Album"))
    }

    @Test
    fun webTabHandsFoundVideosToTheConfirmDialog() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The preference is committed before the screen opens, so the permission check made on
        // opening already reads it.
        app.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE).edit()
            .putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true).commit()
        val activity = openFacebook()
        // Storage was refused before: the permission dialog offers the app's settings.
        AppRunner.find<CheckPermissionDialog>(activity)!!.requireView().findViewById<View>(R.id.btnGrant).performClick()
        // Pressing Grant starts the system's app-details settings screen for a result rather than
        // asking for the permission again.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        val web = AppRunner.find<FaceBookWebFragment>(activity)!!
        val webView = web.requireView().findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals("https://m.facebook.com/", shadowOf(webView).lastLoadedUrl)
        // Keys other than back go on to the page.
        val onKey = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener")
        assertFalse(onKey.onKey(webView, KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)))
        // getData receives the link URL-encoded. The assertions expect the decoded link in the
        // clipboard, the request and the player intent.
        val found = URLEncoder.encode(videoUrl, "UTF-8")
        // Feeds the found link to the fragment, lets the confirm dialog appear, presses one of its
        // buttons and runs the work that follows.
        fun choose(button: Int) {
            web.getData(found)
            AppRunner.idle()
            AppRunner.find<ConfirmDownloadDialog>(activity)!!.requireView().findViewById<View>(button).performClick()
            AppRunner.idle()
        }

        choose(R.id.btnCopyUrl)
        assertEquals(videoUrl, activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // The file number is read before downloading. The request must be saved as
        // Video-<number>.mp4 under Facebook_Videos, and the stored number must then go up by one:
        // with 5, the file is Video-5.mp4 and the counter becomes 6.
        val number = PrefManager.getFileName(activity)
        choose(R.id.btnDownload)
        val request = downloads(activity).getRequest(lastDownload(activity))
        assertEquals(Uri.parse(videoUrl), shadowOf(request).uri)
        assertTrue(shadowOf(request).destination.path!!.endsWith("/Facebook_Videos/Video-$number.mp4"))
        assertEquals(number + 1, PrefManager.getFileName(activity))

        // The same link a second time is refused with the already_video message, and no second
        // request is enqueued.
        choose(R.id.btnDownload)
        assertEquals(activity.getString(R.string.already_video), AppRunner.message())
        assertEquals(1, downloads(activity).requestCount)

        // Watch starts the player activity and passes the link itself, not a local file, under
        // "videoFileName".
        choose(R.id.btnWatch)
        val watch = shadowOf(activity).nextStartedActivity
        assertEquals(FbVideoPlayerActivity::class.java.name, watch.component!!.className)
        assertEquals(videoUrl, watch.getStringExtra("videoFileName"))
    }

    @Test
    fun downloadTabRefusesBadOrRepeatedLinksAndDownloadsAndPlaysGoodOnes() {
        val activity = openFacebook(1)
        // Text without a scheme stays in the field but is refused with a message, and nothing is
        // enqueued.
        paste(activity, "clip.mp4 without a scheme")
        assertEquals("clip.mp4 without a scheme", activity.findViewById<SearchView>(R.id.edtVideoUrl).query.toString())
        activity.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("The URL is not valid", AppRunner.message())
        assertEquals(0, downloads(activity).requestCount)

        paste(activity, videoUrl)
        // A valid link is enqueued once, shows the result area, hides the empty text, starts the
        // result VideoView on the link and fills the banner container.
        activity.findViewById<View>(R.id.btnDownload).performClick()
        AppRunner.idle()
        assertEquals(1, downloads(activity).requestCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lytResult).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txtEmpty).visibility)
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoResult))
        assertEquals(videoUrl, video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.lytBannerAd).childCount > 0)

        // Pressing Download again with the same link is refused like a repeated link in the web
        // tab.
        activity.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals(activity.getString(R.string.already_video), AppRunner.message())
        assertEquals(1, downloads(activity).requestCount)
    }

    @Test
    fun receiverRecordsSuccessfulDownloadsAndTheAlbumPlaysSharesAndDeletesThem() {
        val activity = openFacebook(1)
        paste(activity, videoUrl)
        activity.findViewById<View>(R.id.btnDownload).performClick()
        AppRunner.idle()
        // DownloadManager's part: the file arrives and the download completes.
        val id = lastDownload(activity)
        val request = downloads(activity).getRequest(id)
        val file = File(shadowOf(request).destination.path!!)
        file.writeBytes(ByteArray(2_345_678))
        request.setTitle(file.name)
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        shadowOf(request).totalSize = file.length()
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        val recorded = mutableListOf<RecordingItem>()
        // The observer stays registered and replaces the list on each emission, so recorded always
        // mirrors the repository's latest contents.
        RecordingItemRepository.getAllItem().observeForever { recorded.clear(); recorded.addAll(it) }
        AppRunner.waitFor("the record") { recorded.size == 1 }
        // A recorded video whose file is gone is not listed; the newest record comes first.
        runBlocking { RecordingItemRepository.insert(RecordingItem(file.parent + "/gone.mp4", System.currentTimeMillis() + 60_000, "1 MB", "gone.mp4")) }
        AppRunner.waitFor("both records") { recorded.size == 2 }
        assertEquals(listOf("gone.mp4", file.name), recorded.map { it.name })

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        AppRunner.waitFor("the album") { activity.findViewById<RecyclerView?>(R.id.lstVideo) != null }
        val list = activity.findViewById<RecyclerView>(R.id.lstVideo)
        // The repository holds two records, but the album lists only one row because gone.mp4 has
        // no file.
        AppRunner.waitFor("the recorded video") { list.adapter?.itemCount == 1 && list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals(file.name, row.findViewById<TextView>(R.id.file_name_text).text.toString())
        // The size is shown in decimal megabytes with two decimals: 2,345,678 / 1,000,000 =
        // 2.345678, shown as 2.35.
        assertEquals("2.35 MB", row.findViewById<TextView>(R.id.file_length_text).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoVideo).visibility)

        row.findViewById<View>(R.id.playvideo).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(FbVideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(file.path, play.getStringExtra("videoFileName"))

        // Share starts a chooser whose inner intent carries a content URI from the app's own file
        // provider authority, not a file path.
        row.findViewById<View>(R.id.sharevideo).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val stream = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dalrotix.socialdownload.provider", stream.authority)

        // Delete asks for confirmation first. Only after the positive button are the file and its
        // row removed, and the empty text shown.
        row.findViewById<View>(R.id.deletevideo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        AppRunner.waitFor("the deletion") { list.adapter?.itemCount == 0 }
        assertFalse(file.exists())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNoVideo).visibility)
    }

    @Test
    fun playerPlaysAFileOrAStreamAndItsControlsActOnIt() {
        val file = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "clip.mp4")
        // Registers the file path with the shadow MediaPlayer as a 10,000 ms clip with no
        // preparation delay. The file itself is never created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val intent = Intent().putExtra("videoFileName", file.path)
        val activity = Robolectric.buildActivity(FbVideoPlayerActivity::class.java, intent).setup().get()
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.videoSurface)).fakeSurfaceHolder
        // Robolectric's surface does not create itself, so the holder's callbacks are called by
        // hand. The activity starts playback once the surface exists.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        AppRunner.idle()
        // The player sits in a static field on FbVideoPlayerActivity, which is how a later
        // activity can reach and release an earlier one's player.
        val player: MediaPlayer = FbVideoPlayerActivity.player!!
        assertTrue(player.isPlaying)

        val pause = activity.findViewById<ImageButton>(R.id.pause)
        pause.performClick()
        assertFalse(player.isPlaying)
        pause.performClick()
        assertTrue(player.isPlaying)
        val seekBar = activity.findViewById<SeekBar>(R.id.mediacontroller_progress)
        // Progress 500 is expected to seek to about 5,000 ms of the 10,000 ms clip, which fits a
        // seek bar range of 1000. The upper bound leaves room for playback moving on after the
        // seek.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 500, true)
        AppRunner.idle()
        assertTrue(player.currentPosition in 5_000..5_500)
        activity.findViewById<View>(R.id.fullscreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // Close finishes the activity and releases the player, which puts the shadow player in the
        // END state.
        activity.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)

        val stream = Uri.parse(videoUrl)
        // A stream is registered by context and URI rather than by path, matching how the player
        // opens a link marked with "fromStreaming".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, stream), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val streaming = Intent().putExtra("videoFileName", videoUrl).putExtra("fromStreaming", "yes")
        val second = Robolectric.buildActivity(FbVideoPlayerActivity::class.java, streaming).setup().get()
        val holder2 = shadowOf(second.findViewById<SurfaceView>(R.id.videoSurface)).fakeSurfaceHolder
        holder2.callbacks.forEach { it.surfaceCreated(holder2) }
        AppRunner.idle()
        val playing = FbVideoPlayerActivity.player!!
        assertTrue(playing.isPlaying)
        // Opening the player again releases the one that plays.
        Robolectric.buildActivity(FbVideoPlayerActivity::class.java, streaming).setup()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).state)
    }
}
