/*
 * Lists the downloaded TikTok videos, showing only stored records whose file still exists in the
 * app's external "Tiktok" folder. The adapter is set in initializeComponents, and initializeData
 * observes the repository. On each emission, initializeData matches records against the folder
 * listing, submits the result and shows or hides the no-video view. The adapter must be set before
 * the first emission, or reading the lateinit field throws.
 */
package com.dalrotix.socialdownload.view.fragment.tiktok

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.database.entity.TikTokVideoItem
import com.dalrotix.socialdownload.extension.visibleOrGone
import com.dalrotix.socialdownload.repository.TikTokRepository
import com.dalrotix.socialdownload.view.adapter.tiktokadpter.TikTokVideoAdapter
import com.dalrotix.socialdownload.viewmodel.tiktokViewModel.TiktokHomeViewModel
import java.io.File

/**
 * The view model is passed in through the constructor by the page adapter; the system re-creates
 * this fragment without one.
 */
class TiktokGalleyFragment(private val viewModel: TiktokHomeViewModel? = null) : BaseFragment() {

    private lateinit var adapter: TikTokVideoAdapter

    override fun getContentViewId(): Int = R.layout.fragment_galley_tiktok

    override fun initializeViews() {
        requireView().findViewById<RecyclerView>(R.id.lstVideo).apply {
            setHasFixedSize(true)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
    }

    override fun initializeComponents() {
        adapter = TikTokVideoAdapter(context!!, this)
        requireView().findViewById<RecyclerView>(R.id.lstVideo).adapter = adapter
    }

    override fun registerListeners() {

    }

    override fun initializeData() {
        showBannerAd(requireView().findViewById(R.id.lytBannerAd))

        // The observer runs again on every repository change, so the list is rebuilt from the
        // current folder contents each time rather than kept up to date item by item.
        TikTokRepository.getAllItem().observe(this) { items ->

            var filterItems = mutableListOf<TikTokVideoItem>()
            // Only items whose file still exists in the Tiktok folder are shown
            val listFile =
                if (getFile(context!!).listFiles().isNullOrEmpty()) null else getFile(context!!).listFiles()

            // An empty or null listing leaves filterItems empty, so the screen shows no videos.
            // Matching compares exact path strings: records for a.mp4 and b.mp4 with only a.mp4 on
            // disk give one item.
            listFile?.map { it.path }?.toMutableList()?.let {

                for (item in items) {
                    if (it.contains(item.pathFile))
                        filterItems.add(item)
                }

            }

            // Submit data
            adapter.submitList(filterItems, true)

            // Re config view
            configView()
        }

    }

    override fun onClick(view: View) = Unit

    private fun configView() {
        // Runs after each submission, so it follows whatever the adapter holds after the latest
        // filtering.
        requireView().findViewById<View>(R.id.tvNoVideo).visibleOrGone(
            adapter.originData.isEmpty()
        )
    }

    private fun getFile(context: Context): File {
        val result = File(context.getExternalFilesDir(null)!!.absolutePath + "/Tiktok")

        // Creating the folder first means the listing finds an existing directory even before
        // anything has been downloaded.
        result.mkdirs()
        return result
    }

}
