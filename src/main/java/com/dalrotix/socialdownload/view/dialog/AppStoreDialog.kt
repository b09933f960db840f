/*
 * Shows a cancelable dialog that lists apps in a RecyclerView, and tapping a row opens that app's
 * Play Store page. The companion show builds the dialog and displays it. The base dialog then
 * drives setup, where initializeComponents must create appStoreAdapter before registerListeners
 * and initializeData use it. The list comes from the view model's stream, which is fetched on the
 * io scheduler and delivered on the main thread into the adapter.
 */
package com.dalrotix.socialdownload.view.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.IntentUtil
import com.dalrotix.socialdownload.base.ViewModelBaseDialog
import com.dalrotix.socialdownload.extension.addTo
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.manager.AdMobManager
import com.dalrotix.socialdownload.view.adapter.insadapter.AppStoreAdapter
import com.dalrotix.socialdownload.viewmodel.AppStoreViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_app_store.*

class AppStoreDialog : ViewModelBaseDialog<AppStoreViewModel>() {
    companion object {
        fun show(fragmentManager: FragmentManager) {
            val dialog = AppStoreDialog()
            dialog.show(fragmentManager)
        }
    }

    // This is created in initializeComponents, and reading it earlier throws because it is
    // lateinit.
    private lateinit var appStoreAdapter: AppStoreAdapter

    override val cancelable: Boolean
        get() = true

    override val contentViewId: Int
        get() = R.layout.dialog_app_store

    override fun initializeViews() {
        lstAppStore.addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )
        lstAppStore.setHasFixedSize(false)
    }

    override fun initializeComponents() {
        appStoreAdapter = AppStoreAdapter(context!!)
        lstAppStore.adapter = appStoreAdapter
    }

    override fun registerListeners() {
        btnClose.setOnClickListener(this)
        // Each store click counts toward the ad-show counter before leaving for the Play Store.
        appStoreAdapter.setOnItemClickListener(onItemClickListener = { position ->
            AdMobManager.increaseShowAdsCount()
            val appView = appStoreAdapter.getItem(position)
            IntentUtil.openAppPlayStore(context!!, appView.appId)
        })
    }

    override fun initializeData() {
        // The subscription is handed to the container from getAutoDisposable, so disposing that
        // container also stops this load.
        viewModel.getAppStoreList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each emitted list replaces the adapter's contents. A failure only prints the
                // stack trace and leaves the current list as it was.
                appStoreAdapter.submitList(it, true)
            }, {
                it.printStackTrace()
            })
            .addTo(getAutoDisposable())
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Close is the only id handled here, so clicks on any other view are ignored.
            R.id.btnClose -> {
                dismiss()
            }
        }
    }

    override fun createViewModel(): AppStoreViewModel {
        return createViewModel(AppStoreViewModel::class.java)
    }
}
