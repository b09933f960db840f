/*
 * Takes a URL typed or pasted into the search field, accepts it only if it contains an http or
 * https scheme, and queues it with the system DownloadManager into the app's external files folder
 * under Facebook_Videos. The same URL is then streamed in the VideoView, separately from the
 * download. Saved files are numbered from a counter kept in PrefManager, which is read before the
 * queue and advanced only after it. The base class's hooks build the layout, register listeners
 * and show the banner ad, and onClick routes each button by its view id.
 */
package com.dalrotix.socialdownload.view.fragment.facebook

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.MediaController
import android.widget.Toast

import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.base.FileUtil
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.extension.gone
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.extension.visible
import com.dalrotix.socialdownload.util.PrefManager
import com.dalrotix.socialdownload.viewmodel.fbviewmodel.FbHomeViewModel

import kotlinx.android.synthetic.main.fragment_fb_download.*

import java.io.File

/**
 * Download screen for one pasted URL; the duplicate check reads the view model passed in, so the
 * list of queued URLs is shared with whoever owns that view model. A fragment the system re-creates
 * gets none, and takes its parent's.
 */
class FaceBookDownloadFragment(viewModel: FbHomeViewModel? = null) : BaseFragment() {
    /**
     * The lookup is lazy, so requireParentFragment runs only on first use, after the fragment is
     * attached. A view model passed to the constructor takes precedence over the parent's.
     */
    private val viewModel by lazy { viewModel ?: requireParentFragment().createViewModel(FbHomeViewModel::class.java) }

    override fun initializeViews() {
        // The result area stays hidden until a valid URL is submitted, and checkUrlDownloadVideo
        // then swaps these two views.
        lytResult.gone()
        txtEmpty.visible()
    }

    override fun registerListeners() {
        btnPaste.setOnClickListener(this)
        btnDownload.setOnClickListener(this)
        btnPlayVideo.setOnClickListener(this)
    }

    override fun initializeData() {
        showBannerAd(lytBannerAd)
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_fb_download
    }

    override fun initializeComponents() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnDownload -> {
                checkUrlDownloadVideo()
            }
            R.id.btnPaste -> {
                increaseShowAdsCount()
                // Passing true submits the pasted text as well as filling the field.
                edtVideoUrl.setQuery(FileUtil.getFirstTextFromClipBoard(activity!!), true)
            }
            R.id.btnPlayVideo -> {
                playVideo()
            }
        }
    }

    private fun checkUrlDownloadVideo() {
        if (!edtVideoUrl.query.toString().contains("https://") && !edtVideoUrl.query.toString()
                .contains("http://")
        ) {
            activity!!.showMessageDialog("The URL is not valid")
        } else {
            lytResult.visible()
            txtEmpty.gone()
            // The download is queued before the player is prepared. The player is prepared and
            // started even when downloadVideo refuses the URL as a duplicate.
            downloadVideo(edtVideoUrl.query.toString())
            initializePlayer(edtVideoUrl.query.toString())
            playVideo()
        }
    }

    private fun downloadVideo(pathVideo: String) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        var destinationPath = App.context.getExternalFilesDir(null)!!.absolutePath
        destinationPath += "/Facebook_Videos"
        // mkdirs makes sure the destination folder exists before DownloadManager writes to it. Its
        // false result when the folder already exists is ignored.
        File(destinationPath).mkdirs()
        val request = DownloadManager.Request(Uri.parse(pathVideo))
        request.allowScanningByMediaScanner()
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Sequential number used to name the saved video file
        val fileName = PrefManager.getFileName(context!!)
        // With a counter of 7, the file lands at .../Facebook_Videos/Video-7.mp4.
        request.setDestinationUri(
            Uri.withAppendedPath(
                Uri.fromFile(File(destinationPath)),
                "Video-$fileName.mp4"
            )
        )
        val manager = activity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val list = viewModel.downloadList
        // The duplicate check matches the exact URL string against the view model's list.
        // Repeating a URL therefore shows the dialog, queues nothing and leaves the counter
        // unchanged.
        if (list.contains(pathVideo)) {
            activity!!.showMessageDialog(R.string.already_video)
        } else {
            list.add(pathVideo)
            manager.enqueue(request)
            Toast.makeText(
                this.activity!!.applicationContext,
                "Downloading Video-$fileName.mp4",
                Toast.LENGTH_LONG
            ).show()
            // The counter moves forward only after a successful queue, from 7 to 8 for example, so
            // refused duplicates use up no number.
            PrefManager.setFileName(fileName + 1, context!!)
        }

    }

    private fun initializePlayer(videoUri: String) {
        val mediaController = MediaController(context)
        mediaController.setMediaPlayer(videoResult)
        videoResult!!.setMediaController(mediaController)
        videoResult!!.setVideoURI(Uri.parse(videoUri))
        videoResult!!.requestFocus()
        videoResult!!.setOnPreparedListener { mediaPlayer -> mediaPlayer.isLooping = true }
        // When playback completes, a toast is shown and the video is rewound to the start.
        videoResult!!.setOnCompletionListener {
            Toast.makeText(
                context,
                R.string.toast_message, Toast.LENGTH_SHORT
            ).show()
            videoResult!!.seekTo(0)
        }
    }

    private fun playVideo() {
        // Playback hides the play button, and nothing in this class shows it again.
        btnPlayVideo.gone()
        videoResult!!.start()
    }


}
