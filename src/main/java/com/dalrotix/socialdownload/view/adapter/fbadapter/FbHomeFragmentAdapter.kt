package com.dalrotix.socialdownload.view.adapter.fbadapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dalrotix.socialdownload.view.fragment.facebook.FaceBookDownloadFragment
import com.dalrotix.socialdownload.view.fragment.facebook.FaceBookWebFragment
import com.dalrotix.socialdownload.view.fragment.facebook.FbHomeFragment
import com.dalrotix.socialdownload.view.fragment.facebook.MyAlbumFragment
import com.dalrotix.socialdownload.viewmodel.fbviewmodel.FbHomeViewModel

import java.util.ArrayList

/**
 * Hosts the three tabs in order: web, download, album; all share one view model. The pages are
 * children of parentFragmentFb, where a page the system re-creates finds that view model.
 */
class FbHomeFragmentAdapter(parentFragmentFb : FbHomeFragment, viewModelFb : FbHomeViewModel)
    : FragmentStateAdapter(parentFragmentFb) {

    /**
     * Fragments are created once up front; createFragment hands back these same instances rather
     * than new ones.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    init {
        fragments.add(FaceBookWebFragment(viewModelFb))
        fragments.add(FaceBookDownloadFragment(viewModelFb))
        fragments.add(MyAlbumFragment(viewModelFb))
    }

    override fun createFragment(position: Int): Fragment =
            fragments[position]

    override fun getItemCount(): Int = fragments.size
}
