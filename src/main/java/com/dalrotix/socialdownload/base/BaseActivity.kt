/*
 * Base for activities. onCreate binds the shared AutoDisposable, sets the subclass layout, then
 * calls the four empty hooks in fixed order (views, components, listeners, data), so each hook can
 * rely on the earlier ones. Back presses go first to fragments nested in the first top-level
 * fragment, and errors are shown as message dialogs.
 */
package com.dalrotix.socialdownload.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.extension.NetworkException
import com.dalrotix.socialdownload.extension.VersioningException
import com.dalrotix.socialdownload.extension.showMessageDialog

abstract class BaseActivity : AppCompatActivity(), BaseView {

    var lastFragment: BaseFragment? = null

    protected val autoDisposable = AutoDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound before any hook runs, because add throws on an unbound AutoDisposable.
        autoDisposable.bindTo(lifecycle)

        setContentView(getContentViewId())
        initializeViews()
        initializeComponents()
        registerListeners()
        initializeData()
    }

    override fun initializeViews() {
    }

    override fun initializeComponents() {
    }

    override fun registerListeners() {
    }

    override fun initializeData() {
    }

    override fun onBackPressed() {
        // Only the children of the first top-level fragment are asked; the first BaseFragment that
        // returns true consumes the press.
        val fm = supportFragmentManager.fragments[0].childFragmentManager
        fm.fragments.forEach {
            if (it is BaseFragment && it.onBackPressed()) {
                return
            }
        }

        super.onBackPressed()
    }

    fun handleBusinessException(throwable: Throwable?, onButtonClicked: () -> Unit = {}) {
        throwable?.apply {
            // A network error shows the no-connection message, a versioning error shows nothing
            // and skips the callback, and any other error shows the generic data message; null
            // does nothing.
            when (this) {
                is NetworkException -> showMessageDialog(
                    R.string.common_message_error_networkConnectionNotFound
                ) {
                    onButtonClicked()
                }
                is VersioningException -> {}
                else -> showMessageDialog(R.string.error_find_data) {
                    onButtonClicked()
                }
            }
        }
    }
}
