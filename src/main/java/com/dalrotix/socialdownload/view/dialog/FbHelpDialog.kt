package com.dalrotix.socialdownload.view.dialog

import androidx.viewpager.widget.PagerAdapter
import com.dalrotix.socialdownload.view.adapter.fbadapter.FbAppFeatureAdapter

/**
 * The Facebook screen's help: the same dialog over the Facebook help pages.
 */
class FbHelpDialog : HelpDialog() {
    /**
     * Only the pages differ; paging and closing come from HelpDialog.
     */
    override fun createAdapter(): PagerAdapter = FbAppFeatureAdapter(context!!)
}
