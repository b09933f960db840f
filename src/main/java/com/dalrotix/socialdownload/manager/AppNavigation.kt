/*
 * Wraps a NavController for the main nav host in a single-use command object made by Builder. The
 * companion helpers each build an instance and run one action on it at once. create resolves the
 * controller from the activity, then navigate or navigateSpecial reads the stored ids, options and
 * directions. The value -1 marks an id as unset. When clearBackStack is true and popDestinationId
 * is set, any supplied NavOptions are replaced by ones that pop up to and including that
 * destination.
 */
package com.dalrotix.socialdownload.manager

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.dalrotix.socialdownload.R

class AppNavigation private constructor(
    private val navController: NavController,
    private var navigationId: Int,
    private var startDestinationId: Int,
    private var destinationId: Int,
    private var bundle: Bundle?,
    private var navOptions: NavOptions?,
    private var navDirections: NavDirections?,
    private var clearBackStack: Boolean,
    private var popDestinationId: Int
) {

    /**
     * GLOBAL is the only value; it picks which nav host fragment the builder looks up.
     */
    enum class Type {
        GLOBAL
    }

    fun popBackStack() {
        navController.popBackStack()
    }

    fun navigate() {
        // Directions take priority: when they are set, destinationId and bundle are ignored.
        if (navDirections != null) {
            checkClearBackStack()
            navController.navigate(navDirections!!, navOptions)
            return
        }

        // Without directions and with no destination set, the call does nothing.
        if (destinationId == -1) {
            return
        }

        checkClearBackStack()
        navController.navigate(destinationId, bundle, navOptions)
    }

    fun navigateSpecial() {
        // All three ids must be set, otherwise the call returns without navigating.
        if (navigationId == -1 || startDestinationId == -1 || destinationId == -1) {
            return
        }

        val navGraph = navController.graph

        // A navigationId missing from the current graph throws. An id that names a plain
        // destination rather than a nested graph fails at the cast below. Otherwise the nested
        // graph's start destination is changed before navigating.
        val specialNavGraph = navGraph.findNode(navigationId)
            ?: throw IllegalArgumentException("No destination for $navigationId" + " was found in $navGraph")

        (specialNavGraph as NavGraph).setStartDestination(startDestinationId)

        checkClearBackStack()
        navController.navigate(destinationId, bundle, navOptions)
    }

    /**
     * Example: with clearBackStack true and popDestinationId navMain, the options become popUpTo
     * navMain inclusive, and any options from setNavOptions are discarded. With popDestinationId
     * -1 the supplied options are kept.
     */
    private fun checkClearBackStack() {
        if (clearBackStack) {
            if (popDestinationId != -1) {
                navOptions = NavOptions.Builder()
                    .setPopUpTo(popDestinationId, true).build()
            }
        }
    }

    companion object {

        fun popBackStack(activity: FragmentActivity, type: Type = Type.GLOBAL) {
            Builder(activity)
                .setType(type)
                .create()
                .apply {
                    popBackStack()
                }
        }

        fun navigate(activity: FragmentActivity, destinationId: Int) {
            Builder(activity)
                .setDestinationId(destinationId)
                .create()
                .apply {
                    navigate()
                }
        }

        fun navigate(activity: FragmentActivity, navDirections: NavDirections) {
            Builder(activity)
                .setNavDirections(navDirections)
                .create()
                .apply {
                    navigate()
                }
        }

        /**
         * popDestinationId defaults to R.id.navMain, so by default the back stack is popped up to
         * and including navMain before reaching destinationId.
         */
        fun navigateAndClearBackStack(activity: FragmentActivity, destinationId: Int, popDestinationId: Int = R.id.navMain) {
            Builder(activity)
                .setDestinationId(destinationId)
                .setClearBackStack(true)
                .setPopDestinationId(popDestinationId)
                .create()
                .apply {
                    navigate()
                }
        }
    }

    class Builder(val activity: FragmentActivity) {

        /**
         * These defaults match the unset state that AppNavigation checks: ids of -1, no options or
         * directions, and no back stack clearing.
         */
        private var type = Type.GLOBAL
        private var navigationId = -1
        private var startDestinationId = -1
        private var destinationId = -1
        private var bundle: Bundle? = null
        private var navOptions: NavOptions? = null
        private var navDirections: NavDirections? = null
        private var clearBackStack = false
        private var popDestinationId = R.id.navMain

        fun setType(type: Type): Builder {
            this.type = type
            return this
        }

        fun setNavigationId(navigationId: Int): Builder {
            this.navigationId = navigationId
            return this
        }

        fun setStartDestinationId(startDestinationId: Int): Builder {
            this.startDestinationId = startDestinationId
            return this
        }

        fun setDestinationId(destinationId: Int): Builder {
            this.destinationId = destinationId
            return this
        }

        fun setBundle(bundle: Bundle?): Builder {
            this.bundle = bundle
            return this
        }

        fun setNavOptions(navOptions: NavOptions): Builder {
            this.navOptions = navOptions
            return this
        }

        fun setNavDirections(navDirections: NavDirections): Builder {
            this.navDirections = navDirections
            return this
        }

        fun setClearBackStack(clearBackStack: Boolean): Builder {
            this.clearBackStack = clearBackStack
            return this
        }

        fun setPopDestinationId(popDestinationId: Int): Builder {
            this.popDestinationId = popDestinationId
            return this
        }

        fun create(): AppNavigation {
            // The controller is looked up only here, so create must be called once the activity's
            // layout holds the nav host fragment; otherwise findNavController throws.
            val navHostFragmentId = getNavHostFragmentId(type)
            val navController = Navigation.findNavController(activity, navHostFragmentId)
            return AppNavigation(
                navController,
                navigationId,
                startDestinationId,
                destinationId,
                bundle,
                navOptions,
                navDirections,
                clearBackStack,
                popDestinationId
            )
        }

        @IdRes
        private fun getNavHostFragmentId(type: Type): Int = when (type) {
            Type.GLOBAL -> R.id.mainNavHostFragment

        }
    }

}
