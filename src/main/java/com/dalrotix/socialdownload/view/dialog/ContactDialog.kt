/*
 * Shows contact information with the build version text and a Close button that dismisses the
 * dialog.
 */
package com.dalrotix.socialdownload.view.dialog

import android.view.View
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_contact.*

class ContactDialog : BaseDialog() {
    override val contentViewId: Int
        get() = R.layout.dialog_contact

    override fun initializeViews() {
        // The text comes from the authen_buildVersion string resource. context!! throws if the
        // dialog is not attached when its views are set up.
        txtBuildVersion.text = context!!.getString(R.string.authen_buildVersion)
    }

    override fun initializeComponents() {
    }

    override fun initializeData() {

    }

    override fun registerListeners() {
        btnClose.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnClose -> {
                dismiss()
            }
        }
    }
}
