/*
 * Hosts a three-page ViewPager2 with a tab bar for the Facebook, Download and My Album pages, plus
 * top-bar buttons for home, more apps and help. The view model created here goes to the pager
 * adapter, so the pages it builds can share one instance. Swiping is disabled, so pages change
 * only through the tabs. Each page change sets the title and bumps the ad counter. The More button
 * loads an app list through Rx and shows a dialog only when that list is non-empty.
 */
package com.dalrotix.socialdownload.view.fragment.facebook

import android.view.View

import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.IntentUtil
import com.dalrotix.socialdownload.base.ViewModelBaseFragment
import com.dalrotix.socialdownload.extension.addTo
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.view.adapter.fbadapter.FbHomeFragmentAdapter
import com.dalrotix.socialdownload.view.dialog.AppStoreDialog
import com.dalrotix.socialdownload.view.dialog.FbHelpDialog
import com.dalrotix.socialdownload.viewmodel.fbviewmodel.FbHomeViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_fb_home.*

class FbHomeFragment : ViewModelBaseFragment<FbHomeViewModel>() {

    // Tab position n takes its icon and title from index n, so this list is filled before the
    // mediator is attached.
    private val pageNames = ArrayList<AppFeature>()

    override fun initializeViews() {
        // Swiping is turned off, but tab taps still change pages through the mediator.
        vpgDownLoad.isUserInputEnabled = false
    }

    override fun initializeData() {

    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_fb_home
    }

    override fun initializeComponents() {
        // The adapter receives this fragment's view model so that the pages it creates can share
        // it.
        val adapter = FbHomeFragmentAdapter(this, viewModel)
        vpgDownLoad.adapter = adapter
        pageNames.add(AppFeature(R.drawable.ic_facebook, "Facebook"))
        pageNames.add(AppFeature(R.drawable.ic_download, "Download"))
        pageNames.add(AppFeature(R.drawable.ic_album, "My Album"))
        // Attaching the mediator builds the tabs at once and reads pageNames for each position,
        // which is why the three entries are added first.
        TabLayoutMediator(tabLayout, vpgDownLoad) { tab, position ->
            run {
                tab.setIcon(pageNames[position].icon)
                tab.text = pageNames[position].title
            }
        }.attach()
        vpgDownLoad.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions other than 0 to 2 leave the title unchanged. Each of the three pages
                // counts toward the ad counter.
                when (position) {
                    0 -> {
                        increaseShowAdsCount()
                        txtTitle.text = getString(R.string.common_face_book)
                    }
                    1 -> {
                        increaseShowAdsCount()
                        txtTitle.text = getString(R.string.fb_download_video)
                    }
                    2 -> {
                        increaseShowAdsCount()
                        txtTitle.text = getString(R.string.my_album)
                    }
                }
            }
        })
    }

    override fun registerListeners() {
        btnHome.setOnClickListener(this)
        btnMore.setOnClickListener(this)
        btnHelp.setOnClickListener(this)
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnHome -> {
                // This pops the navigation back stack, returning to the previous destination.
                findNavController().popBackStack()
            }
            R.id.btnMore -> {
                getListApp()
            }
            R.id.btnHelp -> {
                openHelpDialog()
            }
        }
    }

    override fun createViewModel(): FbHomeViewModel {
        return createViewModel(FbHomeViewModel::class.java)
    }

    private fun getListApp() {
        // The fetch runs on the io scheduler and its result is delivered on the main thread, since
        // the dialog touches the UI. Errors are only printed. The subscription is added to
        // autoDisposable so it ends together with the fragment.
        viewModel.getAppStoreList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dataDtos ->
                if (dataDtos.isEmpty()) {
                    // An empty list shows no dialog. The loaded list itself is never passed to
                    // AppStoreDialog.
                    return@subscribe
                }
                AppStoreDialog.show(parentFragmentManager)
            }, { throwable ->
                throwable.printStackTrace()
            }).addTo(autoDisposable)
    }

    private fun openMyApp() {
        IntentUtil.openAppPlayStore(context!!)
    }

    private fun openHelpDialog() {
        // The help dialog is shown on this fragment's child manager, while AppStoreDialog uses the
        // parent's manager.
        FbHelpDialog().show(childFragmentManager)
    }

    // Holds a drawable resource id and a tab label for one pager page.
    data class AppFeature(
        var icon: Int,
        var title: String
    )
}
