/*
 * Home screen with a rate button and three cards that navigate to the Facebook, Instagram and
 * TikTok sections. BaseFragment supplies the layout id and calls the hooks. initializeComponents
 * shows a banner ad in lytBannerAd, and registerListeners sends clicks from four views to onClick,
 * which dispatches by view id.
 */
package com.dalrotix.socialdownload.view.fragment

import android.view.View
import android.widget.ImageView

import androidx.navigation.fragment.findNavController

import com.google.android.material.card.MaterialCardView
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.base.IntentUtil

class HomeFragment : BaseFragment() {
    override fun getContentViewId(): Int {
        return R.layout.fragment_home
    }

    override fun initializeViews() {
    }

    override fun initializeData() {
    }

    override fun initializeComponents() {
        // The !! requires this hook to run after the fragment's view exists.
        showBannerAd(view!!.findViewById(R.id.lytBannerAd))
    }

    override fun registerListeners() {
        view!!.findViewById<ImageView>(R.id.btnRate).setOnClickListener(this)
        view!!.findViewById<MaterialCardView>(R.id.lytFaceBookApp).setOnClickListener(this)
        view!!.findViewById<MaterialCardView>(R.id.lytInstagramApp).setOnClickListener(this)
        view!!.findViewById<MaterialCardView>(R.id.lytTiktokApp).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Ids that match none of these cases are ignored.
        when (v.id) {
            R.id.btnRate -> {
                // The !! requires the fragment to be attached when the button is tapped.
                IntentUtil.openAppPlayStore(context!!)
            }
            R.id.lytFaceBookApp -> {
                findNavController().navigate(R.id.atcOpenFbHomeFragment)
            }
            R.id.lytInstagramApp -> {
                findNavController().navigate(R.id.atcOpenInsHomeFragment)
            }
            R.id.lytTiktokApp -> {
                findNavController().navigate(R.id.atcOpenTiktokHomeFragment)
            }
        }
    }
}
