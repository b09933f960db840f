/*
 * Asks the user to grant a permission. Cancel dismisses the dialog, and Grant runs a callback that
 * the caller supplies through onGrantCallBackListener.
 */
package com.dalrotix.socialdownload.view.dialog

import android.view.View
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_check_permission.*

class CheckPermissionDialog : BaseDialog() {
    override val contentViewId: Int
        get() = R.layout.dialog_check_permission

    override fun initializeViews() {

    }

    override fun initializeComponents() {
    }

    override fun initializeData() {

    }

    override fun registerListeners() {
        btnCancel.setOnClickListener(this)
        btnGrant.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCancel -> {
                dismiss()
            }
            R.id.btnGrant -> {
                // If no callback was set, Grant does nothing and the dialog stays open. When a
                // callback is set, it runs before dismiss.
                if (::grantCallBack.isInitialized) {
                    grantCallBack()
                    dismiss()
                }
            }
        }
    }

    // This stays unset until onGrantCallBackListener is called, and a later call replaces the
    // earlier callback.
    private lateinit var grantCallBack: () -> Unit

    fun onGrantCallBackListener(grantCallBack: () -> Unit) {
        this.grantCallBack = grantCallBack
    }
}
