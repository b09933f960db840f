/*
 * The first TikTok tab: the TikTok site opened inside a WebView with zoom, JavaScript and DOM
 * storage on. A progress bar follows the page's load progress, and a pull to refresh reloads the
 * page. If the device has no connected network, a message dialog is shown and nothing is loaded.
 */
package com.dalrotix.socialdownload.view.fragment.tiktok

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.viewmodel.tiktokViewModel.TiktokHomeViewModel

/**
 * First TikTok tab: the TikTok site in a WebView, where the user finds the link to download.
 */
class TikTokWebFragment(private val viewModel: TiktokHomeViewModel? = null) : BaseFragment() {

    override fun getContentViewId(): Int = R.layout.fragment_tiktok_web

    override fun initializeViews() {
        // WebChromeClient reports progress from 0 to 100, so the bar's maximum is matched to that
        // range.
        requireView().findViewById<ProgressBar>(R.id.imgProgressBar).max = 100
        requireView().findViewById<WebView>(R.id.wvTikTok).settings.apply {
            setSupportZoom(true)
            builtInZoomControls = true
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    override fun initializeComponents() {
    }

    override fun registerListeners() {
        val webView = requireView().findViewById<WebView>(R.id.wvTikTok)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swRefreshLayout).apply {
            setOnRefreshListener {
                webView.reload()
                // The spinner is stopped at once; the reload's progress is shown by the progress
                // bar instead.
                isRefreshing = false
            }
        }
    }

    override fun initializeData() {
        val webView = requireView().findViewById<WebView>(R.id.wvTikTok)
        // With a WebViewClient set, links the user follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // This looks the bar up on every progress callback rather than keeping a
                // reference, so it uses the fragment's current view.
                requireView().findViewById<ProgressBar>(R.id.imgProgressBar).progress = newProgress
            }
        }
        // The network is checked once, when the data step runs.
        if (isNetworkAvailable()) {
            webView.loadUrl("https://www.tiktok.com/")
        } else {
            requireActivity().showMessageDialog(R.string.common_message_error_networkConnectionNotFound)
        }
    }

    override fun onClick(v: View) {
    }

    private fun isNetworkAvailable(): Boolean {
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network; both the null case and a
        // network that is not connected count as offline.
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
