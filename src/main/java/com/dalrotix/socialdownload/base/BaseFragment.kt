/*
 * Base fragment that runs the BaseView setup hooks and offers shared UI helpers. onCreateView sets
 * the status bar colour from isStatusBarTransparent and inflates the layout from getContentViewId.
 * onViewCreated then calls initializeViews, initializeComponents, registerListeners and
 * initializeData in that order, and asks AdMobManager to show an interstitial. Coroutines launched
 * from the fragment run on the main dispatcher. popBackStack reports a result to MainActivity's
 * lastFragment before navigating back, and the banner helper waits on the activity's app-detail
 * LiveData.
 */
package com.dalrotix.socialdownload.base

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.manager.AdMobManager
import com.dalrotix.socialdownload.view.MainActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class BaseFragment : Fragment(), BaseView, View.OnClickListener, CoroutineScope,
    FragmentResult {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun isStatusBarTransparent(): Boolean {
        return false
    }

    override fun onFragmentResult(className: String, isSuccess: Boolean, data: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(javaClass.name, "onCreate()...")
        // autoDisposable is set by its property initializer when the fragment is constructed, so
        // it already exists when it is bound to the lifecycle here.
        autoDisposable.bindTo(lifecycle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(javaClass.name, "onCreateView()...")
        // The !! calls assume the fragment is attached, which is the case whenever the framework
        // calls onCreateView.
        activity!!.window.statusBarColor =
            if (isStatusBarTransparent()) Color.TRANSPARENT else ContextCompat.getColor(context!!, R.color.colorPrimaryDark)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentViewId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(javaClass.name, "onViewCreated()...")

        initializeViews()
        initializeComponents()
        registerListeners()
        initializeData()
        // Unless a subclass overrides onViewCreated, an interstitial is requested every time a
        // view is created.
        AdMobManager.showInterstitialAd()
    }

    override fun onDestroyView() {
        Log.d(javaClass.name, "onDestroyView()...")
        super.onDestroyView()
    }

    override fun onDestroy() {
        Log.d(javaClass.name, "onDestroy()...")
        super.onDestroy()
    }

    fun applyWindowInsets(view: View) {
        // Consumes the system window insets so they are not dispatched further to child views.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            insets.consumeSystemWindowInsets()
        }
    }

    fun popBackStack(isSuccess: Boolean, data: Any? = null) {
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        val mainActivity = activity as MainActivity
        // The result goes out before the pop and is tagged with this fragment's simple class name,
        // so the receiver can tell which screen finished.
        mainActivity.lastFragment?.onFragmentResult(javaClass.simpleName, isSuccess, data)
        // popBackStack returns false when nothing is left to pop, and the activity's own back
        // handling takes over.
        if (!findNavController().popBackStack()) {
            activity!!.onBackPressed()
        }
    }

    protected val autoDisposable = AutoDisposable()

    fun handleBusinessException(throwable: Throwable, onButtonClicked: () -> Unit = {}) {
        (activity as BaseActivity).handleBusinessException(throwable, onButtonClicked)
    }

    fun increaseShowAdsCount() {
        AdMobManager.increaseShowAdsCount()
    }

    fun showBannerAd(parentView: ViewGroup) {
        // Outside MainActivity no observer is registered and no banner appears.
        if (activity!! is MainActivity) {
            (activity!! as MainActivity).viewModel.appDetailSuccessLiveData.observe(this, Observer {
                // A banner is added every time the LiveData emits true while this fragment, as
                // lifecycle owner, is active.
                if (it) {
                    initializeBannerAd(parentView)
                }
            })
        }
    }

    fun showToast(message: String) {
        Toast.makeText(context!!, message, Toast.LENGTH_LONG).show()
    }

    fun showToast(messageId: Int) {
        Toast.makeText(context!!, messageId, Toast.LENGTH_LONG).show()
    }

    private fun initializeBannerAd(parentView: ViewGroup) {
        // The banner-size AdView is built in code and appended as the last child of parentView.
        val adView = AdView(context).apply {
            adSize = AdSize.BANNER
        }
        AdMobManager.initializeBannerAd(adView)
        parentView.addView(adView)
    }


}
