/*
 * Lists app entries as rows that show an icon, a name and a description. Each holder registers
 * itself with SimpleAdapter's item-click handling in init, and bindViews only copies the entry's
 * fields into the views.
 */
package com.dalrotix.socialdownload.view.adapter.fbadapter

import android.content.Context
import android.view.View

import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.SimpleAdapter
import com.dalrotix.socialdownload.dto.AppDetailDataDto

import kotlinx.android.synthetic.main.item_app_store.view.*

class AppStoreAdapter(context: Context) : SimpleAdapter<AppDetailDataDto, AppStoreAdapter.ViewHolder>(context) {

    override fun getViewHolder(viewType: Int, itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getItemViewId(viewType: Int): Int = R.layout.item_app_store

    inner class ViewHolder(itemView: View) : SimpleAdapter.ViewHolder(itemView) {
        init {
            // Registering once per holder, not on each bind, means a recycled holder never
            // registers twice.
            registerOnItemClickListener(this)
        }

        override fun bindViews(position: Int) {
            val appDetailDto = getItem(position)
            // The icon is loaded from the entry's image value by Glide.
            Glide.with(context).load(appDetailDto.image).into(itemView.imgAppIcon)
            itemView.txtAppName.text = appDetailDto.name
            itemView.txtAppDescription.text = appDetailDto.description
        }
    }
}
