/*
 * Adds to BaseDialog a view model created on first use, and applies the subclass's cancelable flag
 * in onCreate.
 */
package com.dalrotix.socialdownload.base

import android.os.Bundle
import androidx.lifecycle.AndroidViewModel

abstract class ViewModelBaseDialog<VM : AndroidViewModel> : BaseDialog() {

    abstract val cancelable: Boolean

    val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = cancelable
    }
}
