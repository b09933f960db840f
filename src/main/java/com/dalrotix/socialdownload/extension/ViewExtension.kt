/*
 * Shorthand for toggling a view's enabled flag and its visibility. Hiding uses GONE, which also
 * frees the view's layout space, rather than INVISIBLE.
 */
package com.dalrotix.socialdownload.extension

import android.view.View

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.visibleOrGone(visible: Boolean) {
    if (visible) visible() else gone()
}
