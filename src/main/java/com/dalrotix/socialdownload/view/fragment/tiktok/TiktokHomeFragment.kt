/*
 * Hosts three tabs (TikTok, Download, My Album) in a ViewPager2 whose swiping is disabled, so the
 * tabs change the page. It passes its view model to the page adapter. TabLayoutMediator takes each
 * tab's icon and label from pageNames by position. On each page change, a callback sets the screen
 * title and raises the ad counter. On every resume, the fragment checks for storage write access
 * and asks for it at most once per fragment instance. The home button pops the navigation back
 * stack.
 */
package com.dalrotix.socialdownload.view.fragment.tiktok

import android.Manifest
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.ViewModelBaseFragment
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.view.adapter.tiktokadpter.TiktokHomeFragmentAdapter
import com.dalrotix.socialdownload.viewmodel.tiktokViewModel.TiktokHomeViewModel

class TiktokHomeFragment : ViewModelBaseFragment<TiktokHomeViewModel>() {
    /**
     * Holds one tab's drawable resource id and its visible label.
     */
    data class AppFeature(var icon: Int, var title: String)

    /**
     * Indexed by page position in the tab callback, so it needs one entry for each page the
     * adapter reports, in the same order.
     */
    private val pageNames = arrayListOf<AppFeature>()
    /** Set once the permission has been asked for on this screen. */
    private var permissionRequested = false

    companion object {
        /**
         * Identifies this request among the permission results the activity receives.
         */
        private const val REQUEST_CODE_REQUIRED_PERMISSION = 1000
    }

    override fun getContentViewId(): Int = R.layout.fragment_tiktok_home

    override fun initializeData() = Unit

    override fun initializeViews() {
        // Disable scroll by user for viewpager
        requireView().findViewById<ViewPager2>(R.id.vpgDownLoad).isUserInputEnabled = false
    }

    override fun initializeComponents() {
        val pageAdapter = TiktokHomeFragmentAdapter(this, viewModel)
        requireView().findViewById<ViewPager2>(R.id.vpgDownLoad).apply {
            adapter = pageAdapter
        }
        // These entries must be added before attach() below, because the mediator reads pageNames
        // as it builds the tabs.
        pageNames.add(AppFeature(R.drawable.ic_tik_tok, "Tiktok"))
        pageNames.add(AppFeature(R.drawable.ic_download, "Download"))
        pageNames.add(AppFeature(R.drawable.ic_album, "My Album"))
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.vpgDownLoad)
        ) { tab, position ->
            tab.setIcon(pageNames[position].icon)
            tab.text = pageNames[position].title
        }.attach()
        requireView().findViewById<ViewPager2>(R.id.vpgDownLoad)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Each of the three positions sets its own title and counts toward ads; any
                    // other position changes nothing.
                    when (position) {
                        0 -> {
                            requireView().findViewById<TextView>(R.id.txtTitle).text =
                                getString(R.string.common_tiktok)
                            increaseShowAdsCount()
                        }
                        1 -> {
                            requireView().findViewById<TextView>(R.id.txtTitle).text =
                                getString(R.string.common_download_tiktok)
                            increaseShowAdsCount()
                        }
                        2 -> {
                            requireView().findViewById<TextView>(R.id.txtTitle).text =
                                getString(R.string.my_album)
                            increaseShowAdsCount()
                        }
                    }
                }
            })
    }

    override fun registerListeners() {
        requireView().findViewById<LinearLayout>(R.id.btnHome).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnHome -> {
                findNavController().popBackStack()
            }
        }
    }

    override fun createViewModel(): TiktokHomeViewModel = createViewModel(TiktokHomeViewModel::class.java)

    /**
     * The permission is checked on every resume but asked for once, so closing the prompt, which
     * resumes the screen, does not bring it back.
     */
    override fun onResume() {
        super.onResume()
        checkPermission()

    }

    private fun checkPermission() {
        when {
            // When access is already granted, nothing is done.
            viewModel.isPermissionsGranted(context!!) -> {

            }
            // Below API 23, permissions are granted at install time, so no runtime request is made
            // there.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested -> {
                permissionRequested = true
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_REQUIRED_PERMISSION
                )
            }
        }
    }
}
