/*
 * Shows help pages in a ViewPager whose adapter comes from createAdapter, which subclasses
 * override to show other pages. Close dismisses the dialog at once. Next moves one page forward,
 * and on the last page it dismisses instead.
 */
package com.dalrotix.socialdownload.view.dialog

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseDialog
import com.dalrotix.socialdownload.view.adapter.insadapter.AppFeatureAdapter

/**
 * Pages through the help pages; Next moves one page on and closes after the last one.
 */
open class HelpDialog : BaseDialog() {
    override val contentViewId: Int
        get() = R.layout.dialog_help

    private lateinit var vpgHelp: ViewPager

    open fun createAdapter(): PagerAdapter = AppFeatureAdapter(context!!)

    override fun initializeViews() {
        // vpgHelp is lateinit, and it is assigned here because initializeViews runs before
        // initializeComponents and onClick use it.
        vpgHelp = view!!.findViewById(R.id.vpgHelp)
    }

    override fun initializeComponents() {
        vpgHelp.adapter = createAdapter()
    }

    override fun registerListeners() {
        view!!.findViewById<View>(R.id.btnClose).setOnClickListener(this)
        view!!.findViewById<View>(R.id.btnNext).setOnClickListener(this)
    }

    override fun initializeData() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnClose -> dismiss()
            R.id.btnNext -> {
                // With 3 pages, Next moves 0→1→2; at item 2, which equals count − 1, the next
                // press dismisses the dialog.
                if (vpgHelp.currentItem < vpgHelp.adapter!!.count - 1) {
                    vpgHelp.currentItem = vpgHelp.currentItem + 1
                } else {
                    dismiss()
                }
            }
        }
    }
}
