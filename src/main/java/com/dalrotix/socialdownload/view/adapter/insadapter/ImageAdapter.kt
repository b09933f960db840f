/*
 * Lists downloaded media rows for the gallery fragment: a thumbnail, a play badge for videos,
 * name, size and timestamp. Tapping a row opens a video in an external app picked from a chooser,
 * or an image in a full-screen viewer. The edit button opens a share/delete menu. Deletion itself
 * is handed to the callback registered through onCallBackListener, and row taps report to the
 * fragment's ad counter.
 */
package com.dalrotix.socialdownload.view.adapter.insadapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu

import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.FileUtil
import com.dalrotix.socialdownload.base.SimpleAdapter
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import com.dalrotix.socialdownload.extension.showConfirmMessageDialog
import com.dalrotix.socialdownload.extension.visibleOrGone
import com.dalrotix.socialdownload.view.fragment.instagram.GalleyFragment
import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.loader.ImageLoader

class ImageAdapter(context: Context, val parentFragment: GalleyFragment) : SimpleAdapter<ItemInstagram, ImageAdapter.ViewHolder>(context) {

    /**
     * Set only via onCallBackListener; reading it earlier would throw, hence the isInitialized
     * check before use.
     */
    lateinit var callBack: (ItemInstagram) -> Unit

    override fun getViewHolder(viewType: Int, itemView: View): ViewHolder
            = ViewHolder(itemView)

    /**
     * bindViews runs after the base class's own work, so its values are the last written to the
     * row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindViews(position)
    }

    fun onCallBackListener(callback: (ItemInstagram) -> Unit) {
        this.callBack = callback
    }

    override fun getItemViewId(viewType: Int): Int
            = R.layout.item_media

    inner class ViewHolder(itemView: View) : SimpleAdapter.ViewHolder(itemView) {
        init {

            // Handlers are attached once per holder and read getItem(adapterPosition) at click
            // time, so they act on whatever item the row currently shows.
            itemView.findViewById<LinearLayout>(R.id.mediaItem).setOnClickListener {
                parentFragment.increaseShowAdsCount()
                if (getItem(adapterPosition).isVideo) {
                    // A video tap reaches this second call, so it calls increaseShowAdsCount
                    // twice, while an image tap calls it once.
                    parentFragment.increaseShowAdsCount()
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(getItem(adapterPosition).pathFile), "video/*")
                    // Keeps the launched player out of the activity history once the user leaves
                    // it.
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    // The chooser makes the user pick a player each time instead of using a
                    // default.
                    val chooser = Intent.createChooser(intent, "Open File")
                    try {
                        parentFragment.startActivity(chooser)
                    } catch (ex: ActivityNotFoundException) {
                        // no app can play the video; ignore
                    }
                } else {
                    // The viewer receives a one-element array, so only the tapped image can be
                    // browsed.
                    val images = arrayOf(getItem(adapterPosition).pathFile)

                    val imageLoader: ImageLoader<String> = object : ImageLoader<String> {
                        override fun loadImage(imageView: ImageView, image: String) {
                            Glide.with(context)
                                    .load(image)
                                    .into(imageView)
                        }
                    }
                    // The transition animates from the row's thumbnail view.
                    val viewer = StfalconImageViewer.Builder<String>(context, images, imageLoader)
                            .withTransitionFrom(itemView.findViewById<ImageView>(R.id.media))
                    viewer.show()
                }
            }
            itemView.findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
                openPopupMenuIns(it)
            }
        }

        override fun bindViews(position: Int) {
            val item = getItem(position)
            // loading media thumbnail using Glide library
            Glide.with(context).load(getItem(position).pathFile).into(itemView.findViewById<ImageView>(R.id.media))
            itemView.findViewById<ImageView>(R.id.btnPlay).visibleOrGone(item.isVideo)
            itemView.findViewById<TextView>(R.id.txtFileName).text = item.name
            itemView.findViewById<TextView>(R.id.txtSize).text = item.size
            // formatDateTime reads item.time as milliseconds since the epoch and renders it as a
            // numeric date with year and time in the device locale.
            val date = DateUtils.formatDateTime(context, item.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)

            itemView.findViewById<TextView>(R.id.txtTime).text = date
        }

        fun openPopupMenuIns(v: View) {
            // inflate menu_edit_media.xml
            val popup = PopupMenu(context, v)
            popup.inflate(R.menu.menu_edit_media)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {

                    R.id.mnuShare-> {
                        if (getItem(adapterPosition).isVideo) {
                            // Requires the fragment to be attached to an activity; activity!!
                            // throws otherwise.
                            FileUtil.shareVideoFile(getItem(adapterPosition).pathFile, context, parentFragment.activity!!)
                        } else
                            FileUtil.shareImageFile(getItem(adapterPosition).pathFile, context, parentFragment.activity!!)
                        // Returning true marks the click as handled; unknown ids fall through to
                        // false.
                        true
                    }
                    R.id.mnuDelete -> {
                        // Of the two handlers passed to the dialog, only the trailing lambda acts.
                        // The adapter removes nothing itself.
                        parentFragment.activity!!.showConfirmMessageDialog(context.getString(R.string.confirm_to_delete), true, R.string.common_no, R.string.common_yes, {
                        }) {
                            // Without this check, an unset callBack would throw
                            // UninitializedPropertyAccessException on confirmation.
                            if (this@ImageAdapter::callBack.isInitialized) {
                                callBack.invoke(getItem(adapterPosition))
                            }
                        }
                        true
                    }
                    else -> false
                }
            }
            // PopupMenu hides item icons by default, so the menu is shown through MenuPopupHelper
            // with icons forced on. It is aligned to the anchor's end edge, and helper.show
            // replaces popup.show.
            val helper = MenuPopupHelper(context, popup.menu as MenuBuilder, v)
            helper.setForceShowIcon(true)
            helper.setGravity(Gravity.END)
            helper.show()

        }

    }
}
