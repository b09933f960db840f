/* Stand-in for StfalconImageViewer's loader type, which is not served here. */
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
