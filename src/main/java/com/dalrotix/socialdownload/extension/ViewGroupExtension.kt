/*
 * Inflates a layout against an optional parent, passing false so the view is not attached; the
 * parent only supplies the layout params.
 */
package com.dalrotix.socialdownload.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

fun ViewGroup?.inflate(inflater: LayoutInflater, @LayoutRes layoutResId: Int): View =
    inflater.inflate(layoutResId, this, false)
