/*
 * Fragment and activity helpers for creating view models, showing Toasty toasts raised above the
 * bottom edge, and opening dialogs built by AlertDialogUtil. The loading dialog lives in one
 * file-level variable shared by every activity. Showing it replaces any dialog already held, and
 * hideLoadingDialog must be called to dismiss and clear it.
 */
package com.dalrotix.socialdownload.extension

import android.view.Gravity
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProviders

import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.AlertDialogUtil

import es.dmoral.toasty.Toasty

/**
 * Top-level properties are set when this file's class first loads, so App.instance must exist
 * before any helper here is first called.
 */
val dimen72dp = App.instance.resources.getDimensionPixelSize(R.dimen._72sdp)
/**
 * This is a single slot for the whole process rather than one per activity, so a second activity's
 * show replaces the first one's dialog.
 */
private var loadingDialog: AlertDialog? = null
fun <T: AndroidViewModel> Fragment.createViewModel(clazz: Class<T>): T {
    return ViewModelProviders.of(this).get(clazz)
}

fun Fragment.showToastError(@StringRes messageId: Int, duration: Int = Toast.LENGTH_SHORT) {
    // Throws if the fragment is not attached to a context.
    Toasty.error(context!!, messageId, duration).apply {
        // Offsets the toast 72sdp up from the bottom edge, horizontally centered.
        setGravity(Gravity.BOTTOM, 0, dimen72dp)
        show()
    }
}

fun Fragment.showToastSuccess(@StringRes messageId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toasty.success(context!!, messageId, duration).apply {
        setGravity(Gravity.BOTTOM, 0, dimen72dp)
        show()
    }
}

fun FragmentActivity.hideLoadingDialog() {
    // Dismisses and drops the reference, so the dialog does not keep its activity alive.
    loadingDialog?.let { it.dismiss() }
    loadingDialog = null
}
fun FragmentActivity.showLoadingDialog() {
    // Dismisses the old dialog first; otherwise it would stay on screen with nothing left
    // referencing it to close it.
    loadingDialog?.let {
        it.dismiss()
        loadingDialog = null
    }
    loadingDialog = AlertDialogUtil.showLoadingDialog(this)
    loadingDialog?.show()
}

fun FragmentActivity.showMessageDialog(@StringRes messageId: Int, cancelable: Boolean = false, onButtonClicked: () -> Unit = {}) {
    val message = getString(messageId)
    // The dialog returned by the String overload is discarded here.
    showMessageDialog(message, cancelable, onButtonClicked)
}

fun FragmentActivity.showMessageDialog(message: String, cancelable: Boolean = false, onButtonClicked: () -> Unit = {}): AlertDialog? {
    return AlertDialogUtil.showMessageDialog(this, message, cancelable, onButtonClicked)
}

fun FragmentActivity.showConfirmMessageDialog(message: String, cancelable: Boolean = false,
                                              @StringRes textNegativeId: Int = R.string.common_no, @StringRes textPositiveId: Int = R.string.common_yes,
                                              onNegativeButtonClicked: () -> Unit = {},
                                              onPositiveButtonClicked: () -> Unit) {
    AlertDialogUtil.showConfirmMessageDialog(this, message, cancelable, textNegativeId, textPositiveId, onNegativeButtonClicked, onPositiveButtonClicked)
}
