/*
 * Lists downloaded TikTok videos in a RecyclerView through SimpleAdapter, inflating item_view for
 * every row. Each ViewHolder wires its play, delete and share buttons once in init, while
 * bindViews fills the name, size, thumbnail and date for a position. Play opens
 * FbVideoPlayerActivity with the file path. Delete asks for confirmation, then removes the file
 * and its TikTokRepository record in a coroutine. Share passes the path to FileUtil.
 */
package com.dalrotix.socialdownload.view.adapter.tiktokadpter

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import com.bumptech.glide.Glide
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.FileUtil
import com.dalrotix.socialdownload.base.SimpleAdapter
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem
import com.dalrotix.socialdownload.extension.showConfirmMessageDialog
import com.dalrotix.socialdownload.repository.TikTokRepository
import com.dalrotix.socialdownload.view.fragment.FbVideoPlayerActivity
import com.dalrotix.socialdownload.view.fragment.tiktok.TiktokGalleyFragment
import kotlinx.android.synthetic.main.item_view.view.*
import kotlinx.coroutines.launch

class TikTokVideoAdapter(context: Context, val parentFragment: TiktokGalleyFragment) :
    SimpleAdapter<TikTokVideoItem, TikTokVideoAdapter.ViewHolder>(context) {
    /**
     * Holds the listener given to onCallBackListener and stays null until that is called.
     */
    private var callBack: ((videoItem: TikTokVideoItem) -> Unit?)? = null
    override fun getViewHolder(viewType: Int, itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindViews(position)
    }

    override fun getItemViewId(viewType: Int): Int {
        return R.layout.item_view
    }

    fun onCallBackListener(callback: ((videoItem: TikTokVideoItem) -> Unit)) {
        this.callBack = callback
    }

    inner class ViewHolder(itemView: View) : SimpleAdapter.ViewHolder(itemView) {
        init {
            // Listeners are set once per holder and read the item through adapterPosition at click
            // time, so a recycled holder acts on the row it now shows.
            itemView.playvideo.setOnClickListener {
                parentFragment.increaseShowAdsCount()
                parentFragment.increaseShowAdsCount()

                // The file path goes to the player under the extra key videoFileName.
                val intent = Intent(parentFragment.activity, FbVideoPlayerActivity::class.java)
                intent.putExtra("videoFileName", getItem(adapterPosition).pathFile)
                // Any exception from starting the activity is caught and dropped, so a failed
                // launch leaves the screen as it was.
                try {
                    parentFragment.startActivity(intent)
                }catch (e:Exception){

                }
            }
            itemView.deletevideo.setOnClickListener {
                // The No button does nothing, and only Yes leads to deletion.
                parentFragment.activity!!.showConfirmMessageDialog(context.getString(R.string.confirm_to_delete),
                    true, R.string.common_no, R.string.common_yes, onNegativeButtonClicked = {
                    },
                    onPositiveButtonClicked = {
                        // Remove the file from storage, then its database record
                        val item = getItem(adapterPosition)
                        launch {
                            // The row is taken when the user confirms, so a list change before the
                            // coroutine runs cannot point it at another row.
                            // listFiles() returns null when the folder is missing or unreadable,
                            // and the !! then throws.
                            FileUtil.deleteFileName(
                                item.pathFile,
                                FileUtil.getFileTiktok(context, "TikTok").listFiles()!!
                            )
                            // The record is removed only after deleteFileName returns, so a throw
                            // there, such as the null folder listing, leaves the database row in
                            // place.
                            TikTokRepository.delete(item)
                        }
                    })
            }

            // Sharing uses the item at the position clicked and needs the fragment to be attached,
            // since activity!! throws otherwise.
            itemView.sharevideo.setOnClickListener {
                FileUtil.shareVideoFile(
                    getItem(adapterPosition).pathFile,
                    context,
                    parentFragment.activity!!
                )
            }

        }

        override fun bindViews(position: Int) {
            val videoItem = getItem(position)
            itemView.file_length_text.text = videoItem.size
            itemView.file_name_text.text = videoItem.name

            // Glide loads the local file path straight into imageView, so the thumbnail comes from
            // the saved video itself.
            Glide.with(context).load(videoItem.pathFile).into(itemView.imageView)

            // videoItem.time is read as epoch milliseconds, and the flags give a numeric date with
            // year plus the time, in the device locale's layout.
            val date = DateUtils.formatDateTime(
                context,
                videoItem.time,
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE
            )
            itemView.file_date_added_text.text = date
        }
    }
}
