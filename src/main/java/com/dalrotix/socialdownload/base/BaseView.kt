package com.dalrotix.socialdownload.base

/**
 * BaseFragment calls these setup steps from onViewCreated in the order declared. getContentViewId
 * gives the layout it inflates.
 */
interface BaseView {
    fun getContentViewId(): Int

    fun initializeViews()

    fun initializeComponents()

    fun registerListeners()

    fun initializeData()
}
