/*
 * Serves the three TikTok pages of a ViewPager2 owned by TiktokHomeFragment: a web view, a
 * download page and a gallery. All three are built once in the constructor around the same
 * TiktokHomeViewModel, and createFragment returns the stored instance for a position.
 */
package com.dalrotix.socialdownload.view.adapter.tiktokadpter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrotix.socialdownload.view.fragment.tiktok.TikTokWebFragment
import com.dalrotix.socialdownload.view.fragment.tiktok.TiktokDownloadFragment
import com.dalrotix.socialdownload.view.fragment.tiktok.TiktokGalleyFragment
import com.dalrotix.socialdownload.view.fragment.tiktok.TiktokHomeFragment
import com.dalrotix.socialdownload.viewmodel.tiktokViewModel.TiktokHomeViewModel

/**
 * Pages are children of parentFragmentTiktok, where a page the system re-creates finds the shared
 * view model.
 */
class TiktokHomeFragmentAdapter(
    parentFragmentTiktok: TiktokHomeFragment,
    viewModel: TiktokHomeViewModel
) : FragmentStateAdapter(parentFragmentTiktok) {
    private val fragments: ArrayList<Fragment> = ArrayList()

    init {
        // Insertion order fixes the page index: web 0, download 1, gallery 2.
        fragments.add(TikTokWebFragment(viewModel))
        fragments.add(TiktokDownloadFragment(viewModel))
        fragments.add(TiktokGalleyFragment(viewModel))
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Hands back the prebuilt instance rather than a new one; a position above 2 throws
     * IndexOutOfBoundsException.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
