/*
 * Takes an Instagram post link from a search field, which is typed, pasted or shared into the
 * activity as plain text, and shows the post's owner, like count and image or video. onCreate,
 * which runs before the view exists, keeps shared text in the view model. initializeData then puts
 * that text in the field and calls handleDownload, which checks the field and the AccountManager
 * login before fetching the post in a coroutine. Video posts go to MyDownloadTask and the
 * VideoView, and images go to the inner DownloadImageTask and are saved through the view model.
 * Both paths share one progress dialog and the mMyTask reference, and onDestroyView cancels the
 * task and closes the dialog.
 */
package com.dalrotix.socialdownload.view.fragment.instagram

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.MediaController
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.ViewModelBaseFragment
import com.dalrotix.socialdownload.dto.InstagramMedia
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.extension.gone
import com.dalrotix.socialdownload.extension.hideLoadingDialog
import com.dalrotix.socialdownload.extension.showLoadingDialog
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.extension.visible
import com.dalrotix.socialdownload.util.AccountManager
import com.dalrotix.socialdownload.viewmodel.insviewmodel.InsHomeViewModel

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.fragment_download.view.*
import kotlinx.coroutines.launch

class InsDownloadFragment(private val viewModelIns: InsHomeViewModel? = null) :
    ViewModelBaseFragment<InsHomeViewModel>() {

    /**
     * Holds whichever download task started last, video or image, so onDestroyView can cancel it.
     */
    private var mMyTask: AsyncTask<*, *, *>? = null
    /**
     * An instance field that is not saved, so a recreated fragment starts at false and may ask
     * again.
     */
    private var permissionRequested = false
    /**
     * Built in initializeComponents; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProgressDialog: ProgressDialog

    override fun getContentViewId(): Int {
        return R.layout.fragment_download
    }

    override fun initializeViews() {
        // Starting state: the result area stays hidden and the empty text stays shown until
        // bindViewInfo swaps them.
        requireView().lytResult.gone()
        requireView().txtEmpty.visible()
    }

    override fun initializeComponents() {
        mProgressDialog = ProgressDialog(requireActivity())
        // An indeterminate spinner suits this dialog, because the video listener's
        // downloadProgress ignores its status value and neither task reports progress.
        mProgressDialog.isIndeterminate = true
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        mProgressDialog.setTitle("Downloading...")
        mProgressDialog.setMessage("Please wait, we are downloading your file...")
    }

    override fun registerListeners() {
        // The fragment is the listener for all four buttons, and onClick tells them apart by view
        // id.
        requireView().btnDownload.setOnClickListener(this)
        requireView().btnPaste.setOnClickListener(this)
        requireView().btnMenuInfo.setOnClickListener(this)
        requireView().btnPlayVideo.setOnClickListener(this)
    }

    override fun initializeData() {
        showBannerAd(requireView().lytBannerAd)
        if (viewModel.dataFromIntent.isNotBlank()) {
            // The second argument submits the query, but this fragment registers no query
            // listener, so it starts the download itself on the next line.
            requireView().edtUrl.setQuery(viewModel.dataFromIntent, true)
            handleDownload()
        }
    }

    override fun onClick(view: View) {
        // Runs for every click, and the paste branch calls it again, so one paste tap counts
        // twice.
        increaseShowAdsCount()

        when (view.id) {
            R.id.btnDownload -> {
                handleDownload()
            }
            R.id.btnMenuInfo -> {
                openPopupMenuIns(requireView().btnMenuInfo)
            }
            R.id.btnPaste -> {
                increaseShowAdsCount()
                // Pasting only fills the field and does not start a download; a clipboard without
                // text gives an empty string.
                requireView().edtUrl.setQuery(getFirstTextFromClipBoard(), true)

            }
            R.id.btnPlayVideo -> {
                playVideo()
            }
        }
    }

    override fun createViewModel(): InsHomeViewModel {
        return createViewModel(InsHomeViewModel::class.java)
    }

    companion object {
        /**
         * Passed to requestPermissions; onRequestPermissionsResult below does nothing with the
         * result.
         */
        private const val REQUEST_CODE_REQUIRED_PERMISSION = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: String? = requireActivity().intent?.action
        when {
            // Only a plain-text ACTION_SEND is taken; any other launch leaves dataFromIntent as it
            // was.
            Intent.ACTION_SEND == action && "text/plain" == requireActivity().intent.type -> {
                handleSendText(requireActivity().intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkPermission()
    }

    private fun handleSendText(intent: Intent) {
        // When the intent has no EXTRA_TEXT, the earlier value is kept.
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
            viewModel.dataFromIntent = it
        }
    }

    private fun checkPermission() {
        // Runtime permission requests exist only from API 23 on; older versions get storage access
        // at install time. This runs on every resume until the permission is granted, and asks
        // once, so closing the prompt, which resumes the screen, does not bring it back.
        if (!viewModel.isPermissionsGranted(requireContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) {
            permissionRequested = true
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_REQUIRED_PERMISSION
            )
        }
    }

    private fun bindViewInfo() {
        increaseShowAdsCount()
        requireView().txtEmpty.gone()
        requireView().lytResult.visible()
        // Glide loads the profile picture in the background and fills imgInfo when it arrives.
        Glide.with(requireContext()).load(viewModel.instagramMedia.userName.profile_pic_url)
            .into(requireView().imgInfo)
        requireView().txtNameInfo.text = viewModel.instagramMedia.userName.username
        // For example, a like value of 42 shows as "42 likes".
        requireView().txtLike.text = "${viewModel.instagramMedia.like} likes"
        // Only one of the video and image containers is visible, chosen by is_video.
        if (viewModel.instagramMedia.is_video) {
            requireView().lytVideo.visible()
            requireView().lytImageRs.gone()
        } else {
            requireView().lytVideo.gone()
            requireView().lytImageRs.visible()
        }
    }

    /**
     * The progress dialog shown here is dismissed when the download reports its result.
     */
    private fun downloadTask(urlRef: String) {
        // The name comes from the view model with ".mp4" added, so "abc" becomes "abc.mp4".
        val fileNameRef = viewModel.getFilename() + ".mp4"
        mProgressDialog.show()

        // The fragment's id is passed as the fourth argument, and the listener ignores the pos
        // value it gets back.
        mMyTask = MyDownloadTask(
            requireContext(), urlRef, fileNameRef, this.id,
            object : MyDownloadTask.DownloadListener {
                override fun onDownloadComplete(download: Boolean, pos: Int) {
                    mProgressDialog.dismiss()
                    if (download) {
                        // Sets up the controller again and reloads the video URI from getMedia
                        // before the chooser opens.
                        viewVideo()
                        Toast.makeText(requireContext(), "File Downloaded", Toast.LENGTH_SHORT)
                            .show()
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The chooser is given the remote video URL, not the saved file name, as
                        // video data.
                        val uri = Uri.parse(urlRef)
                        intent.setDataAndType(uri, "video/*")
                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        val chooser = Intent.createChooser(intent, "Open File")

                        // If no app can open the chooser, the exception is caught and nothing is
                        // shown.
                        try {
                            startActivity(chooser)
                        } catch (ex: ActivityNotFoundException) {
                        }

                    }
                }

                override fun downloadProgress(status: Int) {}
            }).execute()
    }

    private fun viewVideo() {
        val mediaController = MediaController(requireContext())
        // The controller drives videoResult and is attached to it, so playback controls act on
        // this view.
        mediaController.setMediaPlayer(requireView().videoResult)
        requireView().videoResult.setMediaController(mediaController)
        initializePlayer()
    }

    private fun initializePlayer() {
        // getMedia turns the post's video_url into the Uri that the VideoView plays.
        val videoUri = viewModel.getMedia(viewModel.instagramMedia.video_url)
        requireView().videoResult.setVideoURI(videoUri)
        requireView().videoResult.requestFocus()
        // Looping is set only once the player is prepared, because the MediaPlayer exists only
        // from that point.
        requireView().videoResult.setOnPreparedListener { mp -> mp.isLooping = true }
        requireView().videoResult.setOnCompletionListener {
            Toast.makeText(requireContext(), R.string.toast_message, Toast.LENGTH_SHORT).show()
            requireView().videoResult.seekTo(0)
        }
    }

    private fun openPopupMenuIns(anchorView: View) {
        // The PopupMenu is used to inflate the menu and handle clicks, but MenuPopupHelper shows
        // it so that the icons appear.
        val popup = PopupMenu(requireContext(), anchorView)
        popup.inflate(R.menu.menu_go_ins)
        popup.setOnMenuItemClickListener { item ->
            increaseShowAdsCount()
            return@setOnMenuItemClickListener when (item.itemId) {
                R.id.mnuInsDetail -> {
                    openIntentInstagram()
                    true
                }
                else -> false
            }
        }
        // Code to show menu icon
        val menuHelper: MenuPopupHelper
        // The cast holds because the AppCompat PopupMenu keeps its items in a MenuBuilder.
        val menuBuilder = popup.menu as MenuBuilder
        menuHelper = MenuPopupHelper(requireContext(), menuBuilder, anchorView)
        menuHelper.setForceShowIcon(true)
        menuHelper.gravity = Gravity.END
        menuHelper.show()
    }

    private fun openIntentInstagram() {
        val uri = Uri.parse("http://instagram.com/")
        val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
        // Limiting the intent to the Instagram app's package makes it fail when the app is
        // missing, and the catch then opens the same link in any app that handles it.
        instagramIntent.setPackage("com.instagram.android")
        try {
            startActivity(instagramIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")
                )
            )
        }
    }

    private fun playVideo() {
        // Hides the play button so it does not cover the video once playback starts.
        requireView().btnPlayVideo.gone()
        requireView().videoResult.start()
    }

    private fun getFirstTextFromClipBoard(): String {
        val clipboard = requireActivity().getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        // primaryClip is null when the clipboard is empty. Only the first item is read, and an
        // item without text gives "".
        val primaryClip = clipboard.primaryClip
        if (primaryClip != null) {
            val clipboardData = primaryClip.getItemAt(0)
            return clipboardData.text?.toString() ?: ""
        }
        return ""
    }

    private fun handleDownload() {
        // Rejects only a null or empty query, so a query of spaces passes this check and goes on
        // to the fetch.
        if (requireView().edtUrl.query == null || requireView().edtUrl.query.isEmpty()) {
            requireActivity().showMessageDialog("The URL is not valid.")
            return
        }
        // initialize runs before getUserId, and a null user id is taken to mean the user is not
        // logged in.
        AccountManager.initialize()
        if (AccountManager.getUserId() == null) {
            requireActivity().showMessageDialog("Please login Instagram.")
            return
        }
        // The loading dialog is closed as soon as the fetch returns, whether it found a post or
        // not.
        requireActivity().showLoadingDialog()
        launch {
            // The safe cast turns any result that is not an InstagramMedia into null as well.
            val media = viewModel.getDataFromJsoup(requireView().edtUrl.query.toString()) as? InstagramMedia
            requireActivity().hideLoadingDialog()
            // A bad link or a failed fetch gives no post.
            if (media == null) {
                requireActivity().showMessageDialog(R.string.error_find_data)
                return@launch
            }
            viewModel.instagramMedia = media
            bindViewInfo()
            // For a video, viewVideo sets the player's URI before the download starts. For an
            // image, URL() throws MalformedURLException if display_url is malformed.
            if (viewModel.instagramMedia.is_video) {
                increaseShowAdsCount()
                viewVideo()
                downloadTask(viewModel.instagramMedia.video_url)
            } else {
                increaseShowAdsCount()
                mMyTask = DownloadImageTask().execute(URL(viewModel.instagramMedia.display_url))
            }
        }
    }

    /**
     * As an inner class the task holds this fragment until it finishes, and onPostExecute needs
     * the view to still be attached, so onDestroyView cancels it.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadImageTask : AsyncTask<URL, Void, Bitmap>() {
        /**
         * Runs on the main thread before doInBackground, so the dialog is up while the image is
         * fetched.
         */
        override fun onPreExecute() {
            mProgressDialog.show()
        }

        /**
         * Only the first URL is used. An IOException or undecodable data leaves the bitmap null,
         * and finally disconnects the connection in both cases.
         */
        override fun doInBackground(vararg urls: URL): Bitmap? {
            val imageURL = urls[0]
            var bitmap: Bitmap? = null
            try {
                val connection = imageURL.openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    val input: InputStream = connection.inputStream
                    bitmap = BitmapFactory.decodeStream(BufferedInputStream(input))
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return bitmap
        }

        /**
         * With a null bitmap, the dialog is closed and nothing is shown, with no message.
         */
        override fun onPostExecute(result: Bitmap?) {
            mProgressDialog.dismiss()
            if (result != null) {
                requireView().imgResult.setImageBitmap(result)
                // saveBitmapToGallery reports success as a Boolean, which picks which toast
                // appears.
                if (viewModel.saveBitmapToGallery(result)) {
                    Toast.makeText(requireContext(), "File Downloaded", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no callback reaches
        // the view as it goes away. The dialog is closed here because its window belongs to the
        // activity.
        mMyTask?.cancel(true)
        mProgressDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * Empty; whatever the user chose, checkPermission will not ask again in this instance because
     * permissionRequested stays true.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
    }
}
