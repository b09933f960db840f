/*
 * Looks up a TikTok link by loading the ttdownloader.com page in a WebView, collecting its
 * download links into the view model, and fetching the video's title, author and thumbnail for
 * display. Submit resets pass and calls checkUrlTiktok, whose WebViewClient posts true to
 * onLoadFinish on every second page-finish event. The observer in initializeData then either
 * reloads once more or, on the second round, parses the captured HTML into viewModel.listUrl and
 * calls bindViewData. The three download buttons read fixed positions of listUrl and pass the link
 * to handleDownload, which saves a record through TikTokRepository once the dialog reports
 * completion. count, pass and onLoadFinish are shared by these steps, and the page HTML travels
 * through viewModel.jsoupData.
 */
package com.dalrotix.socialdownload.view.fragment.tiktok

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.base.FileUtil
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem
import com.dalrotix.socialdownload.dto.TikTokDataDTO
import com.dalrotix.socialdownload.extension.addTo
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.extension.gone
import com.dalrotix.socialdownload.extension.hideLoadingDialog
import com.dalrotix.socialdownload.extension.showLoadingDialog
import com.dalrotix.socialdownload.extension.showMessageDialog
import com.dalrotix.socialdownload.extension.visible
import com.dalrotix.socialdownload.repository.TikTokRepository
import com.dalrotix.socialdownload.view.dialog.DownloadingDialog
import com.dalrotix.socialdownload.viewmodel.tiktokViewModel.TiktokHomeViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.json.JSONArray

/** A fragment the system re-creates gets no view model, and takes its parent's. */
class TiktokDownloadFragment(viewModel: TiktokHomeViewModel? = null) : BaseFragment() {
    /**
     * Inside lazy the constructor argument shadows this property, so a passed view model wins. The
     * parent lookup happens on first use, which must come after the fragment is attached.
     */
    private val viewModel by lazy { viewModel ?: requireParentFragment().createViewModel(TiktokHomeViewModel::class.java) }
    /**
     * Set back to false after the links are read, so a LiveData redelivery to a restarted observer
     * does not run the parse again.
     */
    private val onLoadFinish = MutableLiveData(false)
    /**
     * Counts page-finish events across lookups. It is reset only when it reaches 2, so starting a
     * new lookup does not clear it.
     */
    private var count = 0
    /**
     * Holds 0 during the first load of a lookup, and 1 during the reload that the observer
     * triggers.
     */
    private var pass = 0

    override fun getContentViewId(): Int {
        return R.layout.fragment_download_tiktok
    }

    override fun initializeViews() {
        requireView().findViewById<MaterialCardView>(R.id.lytResult).gone()
        val bannerView = requireView().findViewById<LinearLayout>(R.id.lytBannerAd)
        showBannerAd(bannerView)
    }

    override fun initializeComponents() {
        // Needed both by the loaded page's own scripts and by the evaluateJavascript call that
        // reads back the page HTML.
        requireView().findViewById<WebView>(R.id.wvTTDownloader).settings.javaScriptEnabled =
            true
    }

    override fun registerListeners() {
        requireView().findViewById<TextView>(R.id.btnPaste).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnDownloadNoWatermark)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnDownloadWatermark).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnDownloadMusic).setOnClickListener(this)
    }


    override fun initializeData() {
        // Observed with the fragment as lifecycle owner, so it runs only while the fragment is
        // active.
        onLoadFinish.observe(this) {
            if (it) {
                // evaluateJavascript returns the markup as a JSON string literal. Wrapping it in
                // brackets and reading element 0 unescapes it before showHTML stores it.
                requireView().findViewById<WebView>(R.id.wvTTDownloader)
                    .evaluateJavascript("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'") { result ->
                        showHTML(JSONArray("[$result]").optString(0))
                    }

                // On a lookup's first page-finish signal, pass is 0 and the check restarts; on
                // the next one the download links are read from the captured page.
                if (pass == 0) {
                    pass = 1
                    requireActivity().hideLoadingDialog()
                    // Reloads the same address. Since pass is now 1, the next signal goes to the
                    // parsing branch.
                    checkUrlTiktok()
                } else {
                    val doc: Document = Jsoup.parse(viewModel.jsoupData)
                    // Each element with class download is turned into its outer HTML and cut by
                    // position.
                    val links = doc.getElementsByClass("download")
                    for (i in 0 until links.size) {
                        val element = links[i].toString()
                        val startLink = element.indexOf("href=")
                        // indexOf gives -1 when there is no href. The element string begins with
                        // '<', so 0 cannot occur.
                        if (startLink > 0) {
                            // startLink + 6 skips the five letters of href= plus the opening
                            // quote, and the last 27 characters of the element string are dropped.
                            // For href at position 40, the link starts at 46.
                            val link = element.substring(startLink + 6, element.length - 27)
                            viewModel.listUrl.add(link)
                        }
                    }
                    // Runs only after listUrl is filled, so the buttons have links by the time the
                    // result card appears.
                    bindViewData()
                    onLoadFinish.postValue(false)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPaste -> {
                increaseShowAdsCount()
                // The second argument asks the SearchView to submit the pasted text to its query
                // listener.
                requireView().findViewById<SearchView>(R.id.edtUrl).setQuery(
                    FileUtil.getFirstTextFromClipBoard(activity!!),
                    true
                )
            }
            R.id.btnSubmit -> {
                // Resetting pass makes this lookup go through the reload round again.
                pass = 0
                checkUrlTiktok()
            }
            R.id.btnDownloadNoWatermark -> downloadNoWaterMark()
            R.id.btnDownloadWatermark -> downloadWatermark()
            R.id.btnDownloadMusic -> downloadMp3()
        }
    }


    private fun checkUrlTiktok() {
        // Cleared first so links from an earlier lookup never mix with new ones, even when
        // validation fails below.
        viewModel.listUrl.clear()
        val urlView = requireView().findViewById<SearchView>(R.id.edtUrl)
        if (urlView.query.isNullOrEmpty()) {
            activity!!.showMessageDialog("The URL is not valid")
            return
        }
        // A plain substring check: any text containing tiktok.com passes.
        if (checkingInValidUrl(urlView.query.toString())) {
            activity!!.showMessageDialog("The URL is not valid")
            return
        }
        requireActivity().showLoadingDialog()
        val url = urlView.query.toString()
        // The query string is dropped; a URL without "?" is used whole.
        val index = url.indexOf("?")
        // For input ending in video/1?lang=en, everything from the ? on is cut, so the url
        // parameter ends in video/1.
        val newUrl = "https://ttdownloader.com/?url=" + if (index == -1) url else url.substring(0, index)
        val ttDownloaderView = requireView().findViewById<WebView>(R.id.wvTTDownloader)
        // Each call sets a new client in place of the previous one, but the count it updates is
        // the shared field.
        ttDownloaderView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                count++
                if (count == 2) {
                    // The second page-finish counts as the page being ready. postValue hands the
                    // signal to the main-thread observer.
                    onLoadFinish.postValue(true)
                    count = 0
                }
            }
        }
        ttDownloaderView.webChromeClient =
            object : WebChromeClient() {

            }
        ttDownloaderView.loadUrl(newUrl)
    }

    private fun bindViewData() {
        val urlView = requireView().findViewById<SearchView>(R.id.edtUrl)
        val url = urlView.query.toString()
        // Fetches details for the TikTok text in the search field, not the download-site address.
        // Work runs on the IO scheduler, results come back on the main thread, and the
        // subscription is disposed through autoDisposable.
        viewModel.getData(url).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                requireActivity().hideLoadingDialog()
                viewDetailData(it)
            }, {
                // Both outcomes close the loading dialog that checkUrlTiktok opened.
                handleBusinessException(it)
                requireActivity().hideLoadingDialog()
            }).addTo(autoDisposable)
    }


    private fun viewDetailData(data: TikTokDataDTO) {
        requireView().findViewById<MaterialCardView>(R.id.lytResult).visible()
        Glide
            .with(context!!)
            .load(data.thumbnail_url)
            .into(requireView().findViewById<ImageView>(R.id.imageVideo))
        requireView().findViewById<TextView>(R.id.txtTitle).text = data.title
        requireView().findViewById<TextView>(R.id.txtAuthor).text = data.author_name
    }


    private fun downloadNoWaterMark() {
        // Index 0 is the first "download" link, used for the no-watermark video. Nothing happens
        // while the page has given fewer links.
        val url = viewModel.listUrl.getOrNull(0) ?: return
        handleDownload(url, ".mp4")
    }

    private fun downloadWatermark() {
        // Index 1 is the second download link, used for the watermarked video.
        val url = viewModel.listUrl.getOrNull(1) ?: return
        handleDownload(url, ".mp4")
    }

    private fun downloadMp3() {
        // Index 2 is the third link, saved with an .mp3 extension.
        val url = viewModel.listUrl.getOrNull(2) ?: return
        handleDownload(url, ".mp3")
    }

    private fun handleDownload(url: String, type: String) {
        // Names the file by the current time in milliseconds plus the extension, such as 1234.mp4.
        val fileName = System.currentTimeMillis().toString() + type
        val dialog = DownloadingDialog(url, fileName)
        dialog.onDownloadComplete { length: Long, path: String ->
            Toast.makeText(requireContext(), "File Downloaded", Toast.LENGTH_SHORT)
                .show()
            launch {
                // Converts bytes to megabytes with base 1000, rounded to two decimals: 2,345,678
                // bytes gives 2.345678, which times 100 rounds to 235, so 2.35.
                val fileSize =
                    ((length.toDouble() / (1000 * 1000) * 100).roundToInt() / 100.0)
                var res = ""
                if (fileSize < 0)
                    res = "$fileSize KB"
                else
                    res = "$fileSize MB"
                val downloadItem =
                    TikTokVideoItem(
                        path,
                        System.currentTimeMillis(),
                        res,
                        fileName
                    )
                // Runs inside launch, so the repository insert happens in a coroutine rather than
                // directly in the dialog callback.
                TikTokRepository.insert(downloadItem)
            }
        }
        dialog.show(parentFragmentManager)
    }

    // Get web view html
    @JavascriptInterface
    fun showHTML(html: String?) {
        // Called from the evaluateJavascript callback. A null html is stored as the text "null".
        viewModel.jsoupData = html.toString()
    }

    private fun openPopupMenu(v: View) {
        val popup = PopupMenu(context!!, v)
        popup.inflate(R.menu.menu)
    }

    // Returns true when the link is not a TikTok link
    private fun checkingInValidUrl(data: String): Boolean {
        return !data.contains("tiktok.com")
    }
}
