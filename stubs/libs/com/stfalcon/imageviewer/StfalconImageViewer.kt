/*
 * Stand-in for StfalconImageViewer, which is not served here: shows the first image full screen
 * in a dialog, loaded by the given ImageLoader. No swiping or transition animation.
 */
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val dialog: Dialog) {

    fun show(): StfalconImageViewer<T> {
        dialog.show()
        return this
    }

    class Builder<T>(
        private val context: Context,
        private val images: Array<T>,
        private val imageLoader: ImageLoader<T>
    ) {
        fun withTransitionFrom(imageView: ImageView?): Builder<T> = this

        fun show(): StfalconImageViewer<T> {
            val imageView = ImageView(context).apply { setBackgroundColor(Color.BLACK) }
            imageLoader.loadImage(imageView, images[0])
            val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(imageView)
            imageView.setOnClickListener { dialog.dismiss() }
            return StfalconImageViewer<T>(dialog).show()
        }
    }
}
