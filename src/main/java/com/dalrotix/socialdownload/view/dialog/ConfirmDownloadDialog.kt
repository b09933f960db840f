/*
 * Offers four actions for a download: Close, Copy URL, Watch and Download. Copy URL, Watch and
 * Download each run the callback registered through the matching on...CallBackListener method and
 * then dismiss the dialog. Close dismisses it directly. Callbacks should be registered before the
 * user clicks, because an action with no callback is ignored.
 */
package com.dalrotix.socialdownload.view.dialog

import android.view.View
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_confirm_download.*

class ConfirmDownloadDialog : BaseDialog() {
    override val contentViewId: Int
        get() = R.layout.dialog_confirm_download

    override fun initializeViews() {

    }

    override fun initializeComponents() {
    }

    override fun initializeData() {

    }

    override fun registerListeners() {
        btnClose.setOnClickListener(this)
        btnCopyUrl.setOnClickListener(this)
        btnWatch.setOnClickListener(this)
        btnDownload.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnClose -> {
                dismiss()
            }
            R.id.btnCopyUrl -> {
                // Every callback action uses the same guard: an unset callback leaves the dialog
                // open instead of throwing on the lateinit read.
                if (::copyUrlCallBack.isInitialized) {
                    copyUrlCallBack()
                    dismiss()
                }
            }
            R.id.btnDownload -> {
                if (::downloadCallBack.isInitialized) {
                    downloadCallBack()
                    dismiss()
                }
            }
            R.id.btnWatch -> {
                if (::watchCallBack.isInitialized) {
                    watchCallBack()
                    dismiss()
                }
            }
        }
    }

    // Each field holds at most one callback, and setting it again overwrites the previous one.
    private lateinit var copyUrlCallBack: () -> Unit
    private lateinit var downloadCallBack: () -> Unit
    private lateinit var watchCallBack: () -> Unit

    fun onCopyUrlCallBackListener(copyUrlCallBack: () -> Unit) {
        this.copyUrlCallBack = copyUrlCallBack
    }

    fun onDownloadCallBackListener(downloadCallBack: () -> Unit) {
        this.downloadCallBack = downloadCallBack
    }

    fun onWatchCallBackListener(watchCallBack: () -> Unit) {
        this.watchCallBack = watchCallBack
    }
}
