/*
 * Base for the app's dialogs. It inflates contentViewId, then runs initializeViews,
 * initializeComponents, registerListeners and initializeData in that order once the view exists,
 * so each step can use what the earlier ones set up. An AutoDisposable is bound to the dialog's
 * lifecycle from onCreate, and subclasses reach it through getAutoDisposable.
 */
package com.dalrotix.socialdownload.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog counterpart of BaseFragment: inflates contentViewId, then runs the four setup steps in
 * the same order once the view exists.
 */
abstract class BaseDialog : DialogFragment(), View.OnClickListener {

    private val disposable = AutoDisposable()

    abstract val contentViewId: Int

    abstract fun initializeViews()

    abstract fun initializeComponents()

    abstract fun registerListeners()

    abstract fun initializeData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding happens in onCreate, before the view exists, so work registered from any of the
        // four setup steps is already tied to the lifecycle.
        disposable.bindTo(lifecycle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(contentViewId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeViews()
        initializeComponents()
        registerListeners()
        initializeData()
    }

    fun getAutoDisposable() = disposable

    fun show(fragmentManager: FragmentManager) {
        // The class's simple name becomes the fragment tag, so every instance of one dialog class
        // shares the same tag.
        show(fragmentManager, javaClass.simpleName)
    }
}
