/*
 * Hosts a three-page ViewPager2 of Instagram features under a tab strip, with the header title
 * following the selected page. The adapter gets this fragment and its view model. The tab mediator
 * labels each tab from pageNames, so that list must be filled before attach() and match the
 * adapter's page count. Page changes, header button clicks and the two handled menu items all call
 * increaseShowAdsCount. The "more apps" item fetches the app list off the main thread and opens
 * the store dialog only when the list is non-empty, with the subscription disposed through
 * autoDisposable.
 */
package com.dalrotix.socialdownload.view.fragment.instagram

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.ViewModelBaseFragment
import com.dalrotix.socialdownload.dto.AppDetailDataDto
import com.dalrotix.socialdownload.extension.addTo
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.view.adapter.insadapter.InsHomeFragmentAdapter
import com.dalrotix.socialdownload.view.dialog.AppStoreDialog
import com.dalrotix.socialdownload.view.dialog.HelpDialog
import com.dalrotix.socialdownload.viewmodel.insviewmodel.InsHomeViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_ins_home.*

class InsHomeFragment : ViewModelBaseFragment<InsHomeViewModel>() {

  // Icon and label for each tab, indexed by ViewPager2 position; filled in initializeComponents,
  // so a second call would append duplicate entries.
  private val pageNames: ArrayList<AppFeature> = arrayListOf()

  override fun getContentViewId(): Int = R.layout.fragment_ins_home

  override fun initializeViews() {
    // Swiping is off, so the page changes only when the mediator reacts to a tab tap.
    vpgDownLoad.isUserInputEnabled = false
  }

  override fun initializeComponents() {
    val viewPager2Adapter = InsHomeFragmentAdapter(this, viewModel)
    vpgDownLoad.adapter = viewPager2Adapter

    pageNames.apply {
      add(AppFeature(R.drawable.ic_instagram_logo_2, "Instagram"))
      add(AppFeature(R.drawable.ic_download, "Download"))
      add(AppFeature(R.drawable.ic_album, "My Album"))
    }

    // The mediator asks for one tab per adapter page and reads pageNames[position], so an adapter
    // with more than three pages would throw IndexOutOfBoundsException at position 3.
    TabLayoutMediator(tabLayout, vpgDownLoad) { tab: TabLayout.Tab, position: Int ->
      tab.setIcon(pageNames[position].icon)
      tab.text = pageNames[position].title
    }.attach()

    vpgDownLoad.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // Any position other than 0 to 2 is not counted and leaves the title unchanged.
        when (position) {
          0 -> {
            increaseShowAdsCount()
            txtTitle.text = getString(R.string.common_instagram)
          }
          1 -> {
            increaseShowAdsCount()
            txtTitle.text = getString(R.string.ins_download)
          }

          2 -> {
            increaseShowAdsCount()
            txtTitle.text = getString(R.string.my_album)
          }
        }
      }
    })

  }

  override fun initializeData() {

  }

  override fun registerListeners() {
    btnHome.setOnClickListener(this)
    btnMenu.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    // Counted before the id check, so every click routed here counts, even for ids that match
    // neither branch.
    increaseShowAdsCount()
    when (v.id) {
      R.id.btnHome -> {
        // Leaves this screen by popping the navigation back stack rather than navigating to a
        // destination.
        findNavController().popBackStack()
      }
      R.id.btnMenu -> openPopupMenu(btnMenu)
    }
  }

  override fun createViewModel(): InsHomeViewModel = createViewModel(InsHomeViewModel::class.java)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)


  }

  private fun openPopupMenu(view: View) {
    val popup = PopupMenu(requireContext(), view)

    popup.inflate(R.menu.menu)
    // Returning true marks the item as handled; any other id returns false and gets default menu
    // handling.
    popup.setOnMenuItemClickListener { item: MenuItem ->
      when (item.itemId) {

        R.id.mnuMoreApp -> {
          increaseShowAdsCount()
          getListApp()
          true
        }
        R.id.mnuHelpUse -> {
          increaseShowAdsCount()
          HelpDialog().show(parentFragmentManager)
          true
        }
        else -> false
      }
    }

    // Shows the menu with its icons, aligned to the end of the anchor
    val mHelper = MenuPopupHelper(requireContext(), popup.menu as MenuBuilder, view)
    mHelper.setForceShowIcon(true)
    mHelper.gravity = Gravity.END
    mHelper.show()
  }

  private fun getListApp() {
    // The fetch runs on the IO scheduler and the result arrives on the main thread, because the
    // dialog must be shown from the UI thread.
    viewModel.getAppStoreList().subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ apps: List<AppDetailDataDto>? ->
        if (apps.isNullOrEmpty()) {
          return@subscribe
        }
        // The fetched list only decides whether the dialog opens and is not passed to it; errors
        // are only printed.
        AppStoreDialog.show(parentFragmentManager)
      }, { e ->
        e.printStackTrace()
      })
      .addTo(autoDisposable)
  }

  companion object {
    private var backPressed: Long = 0
  }

  // icon holds a drawable resource id and title holds the tab text.
  data class AppFeature(var icon: Int, var title: String)


}
