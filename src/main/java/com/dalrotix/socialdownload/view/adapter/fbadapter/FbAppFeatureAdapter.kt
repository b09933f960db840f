/*
 * Pager adapter for a fixed set of three help pages, each showing one drawable inside
 * item_app_feature. The list is filled once in init, so getCount always returns three.
 * instantiateItem inflates a page, adds it to the container and returns that view as the page key,
 * which isViewFromObject compares against and destroyItem removes.
 */
package com.dalrotix.socialdownload.view.adapter.fbadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.extension.inflate

import kotlinx.android.synthetic.main.item_app_feature.view.*

import java.util.ArrayList

class FbAppFeatureAdapter(context: Context) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val appFeatures = ArrayList<AppFeature>()

    /**
     * image is the drawable shown as the page; icon is only read through getAppFeatureIcon.
     */
    data class AppFeature(var icon: Int, var image: Int)

    init {
        appFeatures.add(AppFeature(R.drawable.ic_download, R.drawable.h1))
        appFeatures.add(AppFeature(R.drawable.ic_download, R.drawable.h2))
        appFeatures.add(AppFeature(R.drawable.ic_download,  R.drawable.h3))
    }

    /**
     * The key returned by instantiateItem is the page view itself, so equality is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int = appFeatures.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflatedView = container.inflate(inflater, R.layout.item_app_feature)
        val appFeature = appFeatures[position]
        inflatedView.imgHelp.setImageResource(appFeature.image)
        // The page must be added to the container here; ViewPager does not add it itself.
        container.addView(inflatedView)
        return inflatedView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * position must be 0 to 2, or the list lookup throws IndexOutOfBoundsException.
     */
    fun getAppFeatureIcon(position: Int) = appFeatures[position].icon
}
