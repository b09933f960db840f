/*
 * Shows saved video items as rows with a thumbnail, name, size and date, and gives each row play,
 * delete and share buttons. Each holder sets its click listeners once in init and looks up the
 * row's item by adapterPosition when clicked, while bindViews fills the views on every bind. Play
 * opens FbVideoPlayerActivity with the file path under the "videoFileName" extra, and share passes
 * the path to FileUtil.shareVideoFile. Delete first asks for confirmation, then removes the file
 * from the parent fragment's folder and the RecordingItem from the repository inside a coroutine.
 */
package com.dalrotix.socialdownload.view.adapter.fbadapter

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.FileUtil
import com.dalrotix.socialdownload.base.SimpleAdapter
import com.dalrotix.socialdownload.database.entity.RecordingItem
import com.dalrotix.socialdownload.extension.showConfirmMessageDialog
import com.dalrotix.socialdownload.repository.RecordingItemRepository
import com.dalrotix.socialdownload.view.fragment.FbVideoPlayerActivity
import com.dalrotix.socialdownload.view.fragment.facebook.MyAlbumFragment

import kotlinx.android.synthetic.main.item_view.view.*
import kotlinx.coroutines.launch

/**
 * parentFragment supplies the activity used for the dialog and for sharing, and the folder that
 * deletion searches.
 */
class AlbumAdapter(context: Context,val parentFragment: MyAlbumFragment) : SimpleAdapter<RecordingItem, AlbumAdapter.ViewHolder>(context) {

    override fun getViewHolder(viewType: Int, itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getItemViewId(viewType: Int): Int = R.layout.item_view

    /**
     * Inner, so the holder can call the adapter's getItem and read its context.
     */
    inner class ViewHolder(itemView: View) : SimpleAdapter.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.playvideo).setOnClickListener {
                // adapterPosition is read at click time, not at bind time, so it follows the row
                // if items have moved since binding.
                val recordingItem = getItem(adapterPosition)
                val intent= Intent(context,FbVideoPlayerActivity::class.java)
                intent.putExtra("videoFileName",recordingItem.pathFile)
                context.startActivity(intent)
            }
            itemView.findViewById<ImageView>(R.id.deletevideo).setOnClickListener {
                // The trailing lambda holds the delete steps; the empty lambda before it does
                // nothing.
                parentFragment.activity!!.showConfirmMessageDialog(
                        context.getString(R.string.confirm_to_delete), true,
                        R.string.common_no, R.string.common_yes,{}){
                    // Remove the file from disk, then its database record
                    val item = this@AlbumAdapter.getItem(adapterPosition)
                    launch {
                        // The file is looked up in the album's Facebook_Videos folder; listFiles()
                        // is asserted non-null, so an unreadable folder throws here.
                        val folder= parentFragment.getFile()
                        // The item is taken when the user confirms, so the file and the record
                        // come from that row even if the list changes before this runs.
                        FileUtil.deleteFileName(item.pathFile,folder.listFiles()!!)

                        // The record is deleted only after the file step returns, so an exception
                        // while deleting the file leaves the record in the database.
                        RecordingItemRepository.delete(item)
                    }
                }

            }
            itemView.findViewById<ImageView>(R.id.sharevideo).setOnClickListener {

                // The item is looked up at click time, the same way as for play.
                FileUtil.shareVideoFile(this@AlbumAdapter.getItem(adapterPosition).pathFile,context,parentFragment.activity!!)
            }
        }

        override fun bindViews(position: Int) {
            val recordingItem = getItem(position)
            itemView.file_length_text.text = recordingItem.size
            itemView.file_name_text.text = recordingItem.name
            // Glide loads the image for the local pathFile into the thumbnail view.
            Glide.with(context).load(recordingItem.pathFile).into(itemView.imageView)
            // formatDateTime reads time as epoch milliseconds, and these flags give a numeric date
            // with the year plus the time of day, laid out for the device locale.
            val date = DateUtils.formatDateTime(context, recordingItem.time, DateUtils.FORMAT_SHOW_DATE or
                    DateUtils.FORMAT_SHOW_TIME or
                    DateUtils.FORMAT_SHOW_YEAR or
                    DateUtils.FORMAT_NUMERIC_DATE)

            itemView.file_date_added_text.text = date
        }

    }

}
