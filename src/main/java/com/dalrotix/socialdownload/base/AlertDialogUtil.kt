/*
 * Builds three kinds of dialog (a one-button message, a two-button confirm and a non-cancelable
 * loading spinner) from inflated layouts. All of them go through createDialog, which sets the
 * transparent background, the animation and the dismiss and cancel handling. One shared flag
 * allows only one message dialog at a time: showMessageDialog sets it through
 * tryAcquireMessageDialog, and it is cleared by the OK click or by the dismissal or cancellation
 * of any MESSAGE-type dialog. Confirm dialogs also use the MESSAGE type, so closing one clears the
 * flag even though opening one never sets it.
 */
package com.dalrotix.socialdownload.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R

object AlertDialogUtil {

    /**
     * Shared process-wide because this is an object; true while a dialog from showMessageDialog is
     * open.
     */
    private var isMessageDialogShowing = false

    enum class DialogType {
        LOADING, MESSAGE
    }

    fun showMessageDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        onButtonClicked: () -> Unit
    ): AlertDialog? {
        // While one is already open, the call returns null and nothing is shown, so
        // onButtonClicked never runs for that call.
        if (tryAcquireMessageDialog()) {
            return null
        }

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
        val txtMessage = view.findViewById<TextView>(R.id.txtMessage)
        val btnOK = view.findViewById<Button>(R.id.btnOK)
        val dialog = createDialog(context, cancelable, view)

        txtMessage.text = message
        // The dismiss listener runs only later, so the guard flag is cleared here, before the
        // callback could open another message dialog.
        btnOK.setOnClickListener {
            dialog.dismiss()
            isMessageDialogShowing = false
            onButtonClicked()
        }

        dialog.show()
        return dialog
    }

    fun showConfirmMessageDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        @StringRes textNegativeId: Int,
        @StringRes textPositiveId: Int,
        onNegativeButtonClicked: () -> Unit,
        onPositiveButtonClicked: () -> Unit
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_message, null)
        val txtMessage = view.findViewById<TextView>(R.id.txtMessage)
        val btnNegative = view.findViewById<Button>(R.id.btnNegative)
        val btnPositive = view.findViewById<Button>(R.id.btnPositive)

        val dialog = createDialog(context, cancelable, view)

        txtMessage.text = message
        btnNegative.setText(textNegativeId)
        btnPositive.setText(textPositiveId)
        // Each button dismisses the dialog before running its callback, so the callback can open
        // another dialog.
        btnNegative.setOnClickListener {
            dialog.dismiss()
            onNegativeButtonClicked()
        }
        btnPositive.setOnClickListener {
            dialog.dismiss()
            onPositiveButtonClicked()
        }

        dialog.show()
    }

    fun showLoadingDialog(context: Context): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        val imgLoading = view.findViewById<ImageView>(R.id.imgLoading)
        // Not cancelable, so back press cannot close it. The caller must dismiss the returned
        // dialog, and its LOADING type means closing it leaves the message flag alone.
        val dialog = createDialog(context, false, view, true, DialogType.LOADING)

        // Wraps the window to its content instead of the dialog's default width.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        Glide.with(context).load(R.drawable.img_loading).into(imgLoading)
        dialog.show()

        return dialog
    }

    /**
     * The defaults give the MESSAGE type, so every dialog not built as LOADING resets the message
     * flag when it closes.
     */
    private fun createDialog(
        context: Context,
        cancelable: Boolean,
        view: View,
        transparentWindow: Boolean = false,
        dialogType: DialogType = DialogType.MESSAGE
    ) = AlertDialog.Builder(context)
        .setCancelable(cancelable)
        .setView(view)
        .create().apply {
            // The transparent decor lets the inflated layout's own background define the dialog's
            // shape.
            window?.attributes?.windowAnimations = R.style.DialogAnimationNormal
            window?.decorView?.setBackgroundResource(android.R.color.transparent)

            // Only the loading dialog passes true; a dim of zero leaves the screen behind it
            // undarkened.
            if (transparentWindow) {
                window?.setDimAmount(0f)
            }

            // The flag is reset on both dismiss and cancel, so closing a cancelable message dialog
            // by back press or outside touch still allows the next one.
            setOnDismissListener {
                if (dialogType == DialogType.MESSAGE) {
                    isMessageDialogShowing = false
                }
            }

            setOnCancelListener {
                if (dialogType == DialogType.MESSAGE) {
                    isMessageDialogShowing = false
                }
            }
        }

    // Returns true if a message dialog is already shown; otherwise marks one as shown.
    private fun tryAcquireMessageDialog(): Boolean {
        return if (isMessageDialogShowing) {
            true
        } else {
            isMessageDialogShowing = true
            false
        }
    }
}
