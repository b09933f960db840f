/*
 * Shows a splash layout for one second, then navigates to the home screen and clears the back
 * stack. The timer is kept in a field so onDestroyView can cancel it before the fragment's view
 * goes away.
 */
package com.dalrotix.socialdownload.view.fragment

import android.os.CountDownTimer
import android.view.View

import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.manager.AppNavigation

class SplashFragment : BaseFragment() {
    private var timer: CountDownTimer? = null

    override fun getContentViewId(): Int {
        return R.layout.fragment_splash
    }

    override fun initializeViews() {
        // Runs once and finishes after one second, unless the view is destroyed first. onTick has
        // nothing to do.
        timer = object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                openHomeScreen()
            }
        }.start()
    }

    override fun onDestroyView() {
        // Cancelling before super stops onFinish from navigating after the view is destroyed.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun initializeData() {
    }

    override fun initializeComponents() {
    }

    override fun registerListeners() {
    }

    override fun onClick(view: View) {
    }

    private fun openHomeScreen() {
        // The !! throws if the fragment is detached; clearing the back stack keeps the back key
        // from returning to the splash.
        AppNavigation.navigateAndClearBackStack(activity!!, R.id.atcOpenHomeScreen)
    }
}
