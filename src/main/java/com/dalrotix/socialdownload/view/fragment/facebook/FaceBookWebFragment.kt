/*
 * Hosts a WebView that browses the mobile Facebook site and turns video links reported by page
 * script into copy, download or watch actions. Page script calls getData through the mJava bridge,
 * and getData opens a ConfirmDownloadDialog whose three callbacks percent-decode the link, then
 * copy it, pass it to downloadVideo, or open FbVideoPlayerActivity. downloadVideo queues .mp4
 * links with the system DownloadManager and skips links already in the view model's downloadList.
 * onCreate asks for storage permission and may send the user to app settings, and records that in
 * the view model so onResume can confirm the grant when the user returns.
 */
package com.dalrotix.socialdownload.view.fragment.facebook

import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.extension.visible
import com.dalrotix.socialdownload.util.PrefManager
import com.dalrotix.socialdownload.view.dialog.CheckPermissionDialog
import com.dalrotix.socialdownload.view.dialog.ConfirmDownloadDialog
import com.dalrotix.socialdownload.view.fragment.FbVideoPlayerActivity
import com.dalrotix.socialdownload.viewmodel.fbviewmodel.FbHomeViewModel
import java.io.File

/** A fragment the system re-creates gets no view model, and takes its parent's. */
class FaceBookWebFragment(viewModelFb: FbHomeViewModel? = null) : BaseFragment() {
    /**
     * Resolved only on first use, so by then the fragment must be attached and, when no view model
     * was passed in, nested in a parent fragment, or requireParentFragment throws.
     */
    private val viewModelFb by lazy { viewModelFb ?: requireParentFragment().createViewModel(FbHomeViewModel::class.java) }
    /**
     * Private preferences file whose key is the write-storage permission name; true means the
     * permission has been asked for at least once before.
     */
    private lateinit var permissionStatus : SharedPreferences
    private var isInternetConnected = false

    companion object {
        /**
         * Request code sent with every runtime permission request made here.
         */
        private const val PERMISSION_CALLBACK_CONSTANT = 101
        /**
         * Request code for the app-details settings screen; the grant is checked in onResume
         * through the view model's sentToSettings flag.
         */
        private const val REQUEST_PERMISSION_SETTING = 102
    }

    override fun initializeComponents() {
    }

    /**
     * Runs before initializeData, so zoom, JavaScript and the bridge are set before the first page
     * loads.
     */
    override fun initializeViews() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = 0
        requireView().findViewById<ProgressBar>(R.id.progressBar).max = 100

        requireView().findViewById<WebView>(R.id.webView).visible()
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // Page script can call getData as mJava.getData(url); only methods marked
        // @JavascriptInterface are reachable through this name.
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "mJava")

    }

    override fun registerListeners() {
        requireView().findViewById<WebView>(R.id.webView).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A key press delivers both ACTION_DOWN and ACTION_UP, so acting only on the up
                // event moves back one page per press instead of two.
                if (event.action == KeyEvent.ACTION_UP) {

                    if (requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
                        requireView().findViewById<WebView>(R.id.webView).goBack()

                    } else {
                        // With no page history left, back closes the whole host activity rather
                        // than just this fragment.
                        requireActivity().finish()
                    }
                }
            }
            // Only the back key is taken; other keys go on to the page.
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun initializeData() {
        requireView().findViewById<WebView>(R.id.webView).webViewClient = FaceBookWebViewClient(this)


        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                super.onProgressChanged(view, progress)
                // The bar still holds the previous callback's value here, because the new progress
                // is stored below; a finished page (100) skips this block.
                if (requireView().findViewById<ProgressBar>(R.id.progressBar).progress < 100) {
                    val urlnow = requireView().findViewById<WebView>(R.id.webView).url
                    if (urlnow != null) {
                        // While a page whose URL holds this path is loading, the web view is
                        // hidden behind the progress bar and scrolled to the top.
                        if (urlnow.contains("/stories.php?aftercursorr")) {
                            requireView().findViewById<WebView>(R.id.webView).visibility =
                                View.INVISIBLE
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.VISIBLE
                            requireView().findViewById<WebView>(R.id.webView).scrollTo(0, 0)
                        }
                    }
                }

                requireView().findViewById<ProgressBar>(R.id.progressBar).progress = progress
                requireActivity().title = "Loading..."
                // Scales the 0–100 page progress to the activity's 0–10000 progress range, so 45
                // becomes 4500.
                requireActivity().setProgress(progress * 100)
                if (progress == 100) {
                    requireActivity().setTitle(R.string.app_name)

                }
            }
        }


        // Connectivity is checked once, here; when offline nothing is loaded and only the error
        // dialog appears.
        if (isNetworkAvailable()) {
            isInternetConnected = true
            requireView().findViewById<WebView>(R.id.webView).loadUrl("https://m.facebook.com/")
        } else {
            isInternetConnected = false
            requireActivity().showMessageDialog(R.string.common_message_error_networkConnectionNotFound)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Reloads whatever page is current, not the start URL.
            requireView().findViewById<WebView>(R.id.webView).reload()
        }


    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_face_book_web
    }

    override fun onClick(view: View) {
    }

    override fun onResume() {
        super.onResume()
        // The flag is set only when the user was sent to app settings from onCreate; if the
        // permission is still missing it stays set, so the next resume checks again.
        if (viewModelFb.getSentToSettings()) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                viewModelFb.setSentToSettings(false)
                Toast.makeText(requireActivity(), "Permissions Granted", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onPause() {
        // isShown is false when the web view or any parent is not visible, including while the
        // progress handler above has made it INVISIBLE.
        if(!requireView().findViewById<WebView>(R.id.webView).isShown) {
            requireView().findViewById<WebView>(R.id.webView).stopLoading()
        }
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        permissionStatus = requireActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE)

        // Three branches: with a rationale due, a dialog precedes a request for write and read; if
        // asked before with no rationale due, a dialog leads to app settings; otherwise write is
        // requested directly. First launch takes the last branch.
        if (ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val checkPermissionDialog = CheckPermissionDialog()
                checkPermissionDialog.onGrantCallBackListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CALLBACK_CONSTANT)
                }
                checkPermissionDialog.show(parentFragmentManager)
            } else if (permissionStatus.getBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                val checkPermissionDialog = CheckPermissionDialog()
                checkPermissionDialog.onGrantCallBackListener {
                    viewModelFb.setSentToSettings(true)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", requireActivity().packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                    Toast.makeText(requireActivity(), "Go to Permissions to Grant Phone", Toast.LENGTH_LONG).show()

                }
                checkPermissionDialog.show(parentFragmentManager)


            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_CALLBACK_CONSTANT)
            // Without braces on the last else-if, this runs after whichever branch was taken, so
            // any launch without the permission marks it as asked and later launches reach the
            // dialogs.
            permissionStatus.edit().putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true).apply()

        }
    }

    /**
     * Loads the given URL into this fragment's web view; the fragment's view must exist or
     * requireView throws.
     */
    fun getUrlFromUrlDownload(url : String){
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
    }


    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // activeNetworkInfo is null when there is no default network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Shows a dialog with three choices for the link; the link is only decoded inside the chosen
     * callback, and nothing happens until the user picks one.
     */
    @JavascriptInterface
    fun getData(pathVideo: String) {
        val confirmDialog = ConfirmDownloadDialog()
        Log.d("scroled","jo")
        confirmDialog.onCopyUrlCallBackListener {
            var decodedPath = pathVideo
            decodedPath = decodedPath.replace("%3A".toRegex(), ":")
            decodedPath = decodedPath.replace("%2F".toRegex(), "/")
            decodedPath = decodedPath.replace("%3F".toRegex(), "?")
            decodedPath = decodedPath.replace("%3D".toRegex(), "=")
            decodedPath = decodedPath.replace("%26".toRegex(), "&")
            val clipboard: ClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("mainurlcopy", decodedPath)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireActivity(), "Url Copied", Toast.LENGTH_SHORT).show()
        }
        confirmDialog.onDownloadCallBackListener {
            var decodedPath = pathVideo
            decodedPath = decodedPath.replace("%3A".toRegex(), ":")
            decodedPath = decodedPath.replace("%2F".toRegex(), "/")
            decodedPath = decodedPath.replace("%3F".toRegex(), "?")
            decodedPath = decodedPath.replace("%3D".toRegex(), "=")
            decodedPath = decodedPath.replace("%26".toRegex(), "&")
            downloadVideo(decodedPath)
        }

        confirmDialog.onWatchCallBackListener {
            // Only watching needs a live connection; copying works offline and downloads are left
            // to DownloadManager.
            if (isNetworkAvailable()) {
                var decodedPath = pathVideo
                decodedPath = decodedPath.replace("%3A".toRegex(), ":")
                decodedPath = decodedPath.replace("%2F".toRegex(), "/")
                decodedPath = decodedPath.replace("%3F".toRegex(), "?")
                decodedPath = decodedPath.replace("%3D".toRegex(), "=")
                decodedPath = decodedPath.replace("%26".toRegex(), "&")
                val intent = Intent(requireActivity(), FbVideoPlayerActivity::class.java)
                // FbVideoPlayerActivity gets the remote URL under the videoFileName key, not a
                // local file.
                intent.putExtra("videoFileName", decodedPath)
                startActivity(intent)
            } else {
                Toast.makeText(requireActivity(), "Please Connect to Internet", Toast.LENGTH_LONG).show()
            }
        }
        confirmDialog.show(parentFragmentManager)

    }


    private fun downloadVideo(pathVideo : String) {

        // Links without .mp4 anywhere in them are dropped silently: no dialog, no toast, and the
        // name counter is unchanged.
        if (pathVideo.contains(".mp4")) {
            // App-specific external storage needs no storage permission from API 19 on; the !!
            // throws if that directory is unavailable.
            val destination = App.context.getExternalFilesDir(null)!!.absolutePath +"/Facebook_Videos"
            File(destination).mkdirs()
            val uri = Uri.parse(pathVideo)
            val fileNamePref  = PrefManager.getFileName(requireContext())
            val request = DownloadManager.Request(uri)
            request.allowScanningByMediaScanner()
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // For a stored name of 7 the file becomes Facebook_Videos/Video-7.mp4.
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(File(destination)), "Video-"+ fileNamePref +".mp4"))
            val downloadManager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // The check uses the decoded URL, so the same link downloads once while this view
            // model keeps its list; a repeat leaves the counter as it is.
            if(viewModelFb.downloadList.contains(pathVideo)){
                requireActivity().showMessageDialog(R.string.already_video)
            } else{
                viewModelFb.downloadList.add(pathVideo)
                downloadManager.enqueue(request)
                Toast.makeText(requireActivity().applicationContext, "Downloading Video-"+ fileNamePref + ".mp4", Toast.LENGTH_LONG).show()
                // Stores fileNamePref.plus(1) only after a download is queued, so the next queued
                // download gets a different file name.
                PrefManager.setFileName(fileNamePref.plus(1),requireContext())
            }

        }
    }
}
