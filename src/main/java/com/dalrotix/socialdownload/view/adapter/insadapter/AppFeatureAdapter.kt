/*
 * Supplies a fixed set of six help pages to a ViewPager. Each page shows one feature's title and
 * picture, while the feature's icon is only exposed by position through getAppFeatureIcon. The
 * list is filled once in init and never changed afterwards, so the page count and order stay
 * constant.
 */
package com.dalrotix.socialdownload.view.adapter.insadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.extension.inflate

class AppFeatureAdapter(context: Context) : PagerAdapter() {
    private val inflater = LayoutInflater.from(context)
    private val appFeatures = ArrayList<AppFeature>()

    init {
        // Order here is page order; getCount and every position lookup depend on it.
        appFeatures.add(AppFeature(R.drawable.ic_copy, R.string.common_copy_link, R.drawable.help1))
        appFeatures.add(AppFeature(R.drawable.ic_clipboard, R.string.common_paste_link, R.drawable.help5))
        appFeatures.add(AppFeature(R.drawable.ic_download, R.string.common_download, R.drawable.help5_3))
        appFeatures.add(AppFeature(R.drawable.ic_share, R.string.common_share_to, R.drawable.help1_1))
        appFeatures.add(AppFeature(R.drawable.ic_instagram, R.string.common_select_icon_app, R.drawable.logo))
        appFeatures.add(AppFeature(R.drawable.ic_my_file, R.string.common_save_file, R.drawable.help2_2))
    }

    /**
     * instantiateItem returns the page View itself as the key, so a page matches its key only by
     * being that very object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return appFeatures.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = container.inflate(inflater, R.layout.item_app_feature)
        val appFeature = appFeatures[position]
        val txtAppFeatureName = view.findViewById<TextView>(R.id.txtAppFeatureName)
        txtAppFeatureName.setText(appFeature.title)
        val imgHelp = view.findViewById<ImageView>(R.id.imgHelp)
        imgHelp.setImageResource(appFeature.image)
        container.addView(view)
        return view
    }

    /**
     * Holds three resource ids; instantiateItem uses only title and image, never icon.
     */
    data class AppFeature(var icon: Int, var title: Int, var image: Int)

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Valid positions are 0 to 5; any other value throws IndexOutOfBoundsException from the list.
     */
    fun getAppFeatureIcon(position: Int): Int {
        return appFeatures[position].icon
    }


}
