/*
 * Shows saved Facebook video records that still have a matching file on disk. Each time the
 * repository's recording list changes, the observer keeps only the records whose pathFile equals a
 * path in the app's external Facebook_Videos directory. It hands that list to AlbumAdapter and
 * then shows the empty-state layout if the adapter holds nothing. The lateinit adapter is created
 * in initializeComponents and must exist before the observer first runs.
 */
package com.dalrotix.socialdownload.view.fragment.facebook

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.BaseFragment
import com.dalrotix.socialdownload.database.entity.RecordingItem
import com.dalrotix.socialdownload.extension.visibleOrGone
import com.dalrotix.socialdownload.repository.RecordingItemRepository
import com.dalrotix.socialdownload.view.adapter.fbadapter.AlbumAdapter
import com.dalrotix.socialdownload.viewmodel.fbviewmodel.FbHomeViewModel
import java.io.File

class MyAlbumFragment constructor(private val viewModelFb: FbHomeViewModel? = null) : BaseFragment() {
    private lateinit var adapter: AlbumAdapter
    override fun getContentViewId() = R.layout.fragment_my_album

    override fun initializeViews() {
        with(requireView().findViewById<RecyclerView>(R.id.lstVideo)) {
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    override fun onClick(view: View) {

    }

    override fun initializeComponents() {
        adapter = AlbumAdapter(context!!, this)
        requireView().findViewById<RecyclerView>(R.id.lstVideo).adapter = adapter
    }

    override fun registerListeners() {}

    override fun initializeData() {
        showBannerAd(requireView().findViewById(R.id.lytBannerAd))
        RecordingItemRepository.getAllItem().observe(this, Observer<List<RecordingItem>> { t ->
            val newList = arrayListOf<RecordingItem>()
            if (!getFile().listFiles().isNullOrEmpty()) {
                // Matching is by exact path string: a record whose pathFile is
                // root/Facebook_Videos/a.mp4 is kept only while a.mp4 appears in the directory
                // listing, and records for removed files are skipped here but stay in the
                // repository.
                var listFile = getFile().listFiles()!!.map { file -> file.path }
                t.forEach {
                    if (listFile.contains(it.pathFile)) {
                        newList.add(it)
                    }
                }
            }
            adapter.submitList(newList, true)
            configView()

        })
    }

    private fun configView() {

        // Reads originData rather than the filtered list, so it must run after submitList to
        // reflect the new contents.
        requireView().findViewById<LinearLayout>(R.id.tvNoVideo).visibleOrGone(adapter.originData.size == 0)
    }

    fun getFile(): File {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws.
        val root = App.context.getExternalFilesDir(null)!!.absolutePath
        val filePath = File("$root/Facebook_Videos")
        filePath.mkdirs()
        return filePath
    }

}
