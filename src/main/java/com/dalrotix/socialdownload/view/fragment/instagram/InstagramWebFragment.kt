/*
 * Loads Instagram in a WebView and copies the login state it produces into AccountManager. On each
 * resource load, the client reads that URL's cookies. When the session id, CSRF token and user id
 * cookies are all present, it reinitializes AccountManager and stores the user and session ids. A
 * finished page whose URL holds an access token stores that token. The chrome client drives the
 * progress bar. The first page loads only if a connected network is found during initializeData;
 * otherwise an error dialog is shown, and pull-to-refresh reloads the view.
 */
package com.dalrotix.socialdownload.view.fragment.instagram

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.ViewModelBaseFragment
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.util.AccountManager
import com.dalrotix.socialdownload.viewmodel.insviewmodel.InsHomeViewModel
import kotlinx.android.synthetic.main.fragment_instagram_web.*

class InstagramWebFragment(private val viewModelIns : InsHomeViewModel? = null) : ViewModelBaseFragment<InsHomeViewModel>() {
  // Full cookie string for the most recently loaded resource URL, overwritten on every load.
  private var cookies: String? = null
  private var isInternetConnected: Boolean = true

  override fun getContentViewId(): Int = R.layout.fragment_instagram_web

  override fun initializeComponents() {
  }

  override fun initializeViews() {
    // The bar uses a 0 to 100 scale so WebChromeClient's newProgress values can be assigned to it
    // directly.
    imgProgressBar.progress = 0
    imgProgressBar.max = 100
    wvInstagram.settings.apply {
      setSupportZoom(true)
      builtInZoomControls = true
      javaScriptEnabled = true
    }
  }

  override fun initializeData() {
    wvInstagram.webViewClient = object : WebViewClient() {
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
      }

      override fun onPageFinished(view: WebView?, url: String) {
        super.onPageFinished(view, url)
        // Only the value after the last "=" of the encoded fragment is stored: for a fragment
        // "access_token=abc", "abc" is saved. A URL with the marker but no fragment throws at
        // the !!.
        if (url.contains("access_token=")) {
          val uri = Uri.parse(url)

          val uriFragment = uri.encodedFragment!!

          val accessToken =
            uriFragment.substring(uriFragment.lastIndexOf("=") + 1)
          AccountManager.setAccessToken(accessToken)
        }
      }

      override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        cookies = CookieManager.getInstance().getCookie(url)

        try {
          // Each lookup asks CookieManager again for this URL rather than reusing the cookies
          // string read above.
          val sessionId = getCookie(url, "sessionid")
          val csrfToken = getCookie(url, "csrftoken")
          val dsUserId = getCookie(url, "ds_user_id")
          // All three must be found; a partial set leaves AccountManager untouched. Since this
          // runs for every resource, initialize() and the setters repeat on each matching load.
          if (sessionId != null && csrfToken != null && dsUserId != null) {
            AccountManager.initialize()
            AccountManager.setUserId(dsUserId)
            AccountManager.setSessionId(sessionId)
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }

    wvInstagram.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        // Compares the bar's previous value, because newProgress is only applied after this block.
        if (imgProgressBar.progress < 100) {
          // While the current URL holds this path marker and loading is incomplete, the page is
          // hidden behind the progress bar and scrolled to the top.
          if (wvInstagram.url?.contains("/stories.php?aftercursorr") == true) {
            wvInstagram.visibility = View.INVISIBLE
            imgProgressBar.visibility = View.VISIBLE
            wvInstagram.scrollTo(0, 0)
          }
        }
        imgProgressBar.progress = newProgress
      }
    }
    if (isNetworkAvailable()) {
      isInternetConnected = true
      // This is the only initial load; without a network here the view stays empty until a
      // refresh.
      wvInstagram.loadUrl("https://instagram.com/")
    } else {
      isInternetConnected = false
      requireActivity().showMessageDialog(
        R.string.common_message_error_networkConnectionNotFound
      )
    }

    swRefreshLayout.apply {
      setOnRefreshListener {
        wvInstagram.reload()
        // The spinner is cleared as soon as the reload is requested, not when the page finishes.
        swRefreshLayout.isRefreshing = false
      }
    }
  }

  override fun registerListeners() {
  }

  override fun onClick(v: View) {

  }

  override fun createViewModel(): InsHomeViewModel = createViewModel(InsHomeViewModel::class.java)


  // #################################################### Private Method ############################################################################

  private fun isNetworkAvailable(): Boolean {
    val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    // activeNetworkInfo is null when there is no default network, so that case counts as offline.
    return activeNetwork != null && activeNetwork.isConnected
  }

  // Returns the value of the first cookie of the site whose entry contains the given name
  private fun getCookie(siteName: String?, cookieName: String): String? {
    var cookieValue: String? = null
    val cookieManager = CookieManager.getInstance()
    val cookies = cookieManager.getCookie(siteName)
    if (cookies != null && cookies.isNotEmpty()) {
      // Entries keep their leading space. For example, "a=1; sessionid=xyz" yields "
      // sessionid=xyz", and parts[1] is "xyz". A value containing "=" is cut at its second "=".
      val entries = cookies.split(";".toRegex()).toTypedArray()
      for (entry in entries) {
        if (entry.contains(cookieName)) {
          val parts =
            entry.split("=".toRegex()).toTypedArray()
          cookieValue = parts[1]
          break
        }
      }
      // Null when no entry contains the name, the same result as for a missing or empty cookie
      // string.
      return cookieValue
    }
    return null
  }
}
