/*
 * Serves the three Instagram pages of a ViewPager2 owned by InsHomeFragment: a web view, a
 * download page and a gallery. All three are built once in the constructor around the same
 * InsHomeViewModel, and createFragment returns the stored instance for a position.
 */
package com.dalrotix.socialdownload.view.adapter.insadapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalrotix.socialdownload.view.fragment.instagram.GalleyFragment
import com.dalrotix.socialdownload.view.fragment.instagram.InsDownloadFragment
import com.dalrotix.socialdownload.view.fragment.instagram.InsHomeFragment
import com.dalrotix.socialdownload.view.fragment.instagram.InstagramWebFragment
import com.dalrotix.socialdownload.viewmodel.insviewmodel.InsHomeViewModel

/**
 * Pages are children of parentFragmentIns, where a page the system re-creates finds the shared
 * view model.
 */
class InsHomeFragmentAdapter(
    parentFragmentIns: InsHomeFragment,
    viewModelIns: InsHomeViewModel
) : FragmentStateAdapter(parentFragmentIns) {
    private val fragments: ArrayList<Fragment> = ArrayList()
    init {
        // Insertion order fixes the page index: web 0, download 1, gallery 2.
        fragments.add(InstagramWebFragment(viewModelIns))
        fragments.add(InsDownloadFragment(viewModelIns))
        fragments.add(GalleyFragment(viewModelIns))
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
