package com.dalrotix.socialdownload.base

/**
 * BaseFragment calls these setup steps from onViewCreated in the order declared. contentViewId is
 * the layout it inflates.
 */
interface BaseView {
    val contentViewId: Int

    fun initializeViews()

    fun initializeComponents()

    fun registerListeners()

    fun initializeData()
}
