package com.dalrotix.socialdownload.view.fragment.facebook

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalrotix.socialdownload.R

/**
 * Marks every video of the loaded page so that tapping it hands the video's address to the
 * fragment's JavaScript interface (mJava.getData). Videos that appear later, while the page keeps
 * loading, are marked as their resources load.
 */
class FaceBookWebViewClient(private val fragment: FaceBookWebFragment) : WebViewClient() {

    companion object {
        /**
         * The data-mjava mark stops a video from getting a second listener when this runs again.
         * The address comes from src, then data-store JSON's src, then the first source child.
         * Capture phase fires before the page's own handlers.
         */
        private const val FIND_VIDEOS = "javascript:(function(){" +
                "var v=document.querySelectorAll('video,[data-sigil=\"inlineVideo\"]');" +
                "for(var i=0;i<v.length;i++){var e=v[i];if(e.getAttribute('data-mjava'))continue;" +
                "e.setAttribute('data-mjava','1');" +
                "e.addEventListener('click',function(){var s=this.getAttribute('src');" +
                "var d=this.getAttribute('data-store');if(d){try{s=JSON.parse(d).src||s}catch(x){}}" +
                "if(!s){var c=this.querySelector('source');if(c)s=c.getAttribute('src')}" +
                "if(s)mJava.getData(s)},true)}})()"
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        view.visibility = View.VISIBLE
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // Marks the videos of the finished page; ones already marked are skipped.
        view.loadUrl(FIND_VIDEOS)
    }

    override fun onLoadResource(view: WebView, url: String?) {
        super.onLoadResource(view, url)
        // Runs on every resource load so videos added later get marked; the mark makes repeats
        // harmless.
        view.loadUrl(FIND_VIDEOS)
    }
}
