package com.dalrotix.socialdownload.base

import androidx.lifecycle.AndroidViewModel

/**
 * A BaseFragment with a view model that is created on first use by createViewModel.
 */
abstract class ViewModelBaseFragment<VM : AndroidViewModel> : BaseFragment() {

    /**
     * Built on first access only; later reads return the same instance.
     */
    val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM
}
