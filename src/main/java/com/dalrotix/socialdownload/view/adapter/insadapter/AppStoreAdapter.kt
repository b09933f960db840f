/*
 * Binds app entries to rows of item_app_store. Each row's holder registers itself for item clicks
 * when it is created. On bind, it fetches the entry at its position and fills the icon, name and
 * description.
 */
package com.dalrotix.socialdownload.view.adapter.insadapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.SimpleAdapter
import com.dalrotix.socialdownload.dto.AppDetailDataDto

class AppStoreAdapter(context: Context) : SimpleAdapter<AppDetailDataDto, AppStoreAdapter.ViewHolder>(context) {

    override fun getViewHolder(viewType: Int, itemView: View): ViewHolder
            = ViewHolder(itemView)

    override fun getItemViewId(viewType: Int): Int
            = R.layout.item_app_store

    inner class ViewHolder(itemView: View) : SimpleAdapter.ViewHolder(itemView) {
        init {
            // Done in init, so it runs once per holder rather than on every bind.
            registerOnItemClickListener(this)
        }

        override fun bindViews(position: Int) {
            val appDetailDataDto = getItem(position)
            // loading app icon using Glide library
            Glide.with(context).load(appDetailDataDto.image).into(itemView.findViewById<ImageView>(R.id.imgAppIcon))
            itemView.findViewById<TextView>(R.id.txtAppName).text = appDetailDataDto.name
            itemView.findViewById<TextView>(R.id.txtAppDescription).text = appDetailDataDto.description

        }
    }
}
