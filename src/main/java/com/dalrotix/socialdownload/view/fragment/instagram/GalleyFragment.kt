/*
 * Lists saved Instagram items whose files still exist in the app's external Instagram directory,
 * and lets the user delete them. The repository's LiveData drives the list: each emission is
 * filtered against the directory listing by exact path, the empty layout is toggled from the
 * filtered result, and the list goes to ImageAdapter. A delete request from the adapter removes
 * the file first and then the repository row, inside a coroutine.
 */
package com.dalrotix.socialdownload.view.fragment.instagram

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.socialdownload.App
import com.dalrotix.socialdownload.R
import com.dalrotix.socialdownload.base.FileUtil
import com.dalrotix.socialdownload.base.ViewModelBaseFragment
import com.dalrotix.socialdownload.database.entity.ItemInstagram
import com.dalrotix.socialdownload.extension.createViewModel
import com.dalrotix.socialdownload.extension.gone
import com.dalrotix.socialdownload.extension.visible
import com.dalrotix.socialdownload.repository.ItemInstagramRepository
import com.dalrotix.socialdownload.view.adapter.insadapter.ImageAdapter
import com.dalrotix.socialdownload.viewmodel.insviewmodel.GalleyViewModel
import com.dalrotix.socialdownload.viewmodel.insviewmodel.InsHomeViewModel
import java.io.File
import kotlinx.coroutines.launch

class GalleyFragment constructor(private val viewModelIns: InsHomeViewModel? = null) :
    ViewModelBaseFragment<GalleyViewModel>() {
    private lateinit var adapter: ImageAdapter
    override fun getContentViewId() = R.layout.fragment_gralley

    override fun initializeViews() {
        // Hidden until the first emission decides whether anything is left to show.
        requireView().findViewById<LinearLayout>(R.id.lytEmpty).gone()
        requireView().findViewById<RecyclerView>(R.id.lstImage).setHasFixedSize(true)
    }

    override fun onClick(view: View) {

    }

    override fun initializeComponents() {
        adapter = ImageAdapter(context!!, this)
        requireView().findViewById<RecyclerView>(R.id.lstImage).adapter = adapter
    }

    override fun registerListeners() {
        adapter.onCallBackListener {
            launch {
                // listFiles() returns null if the directory cannot be read, which makes the !!
                // throw before the row is deleted.
                FileUtil.deleteFileName(it.pathFile, getFile().listFiles()!!)
                ItemInstagramRepository.delete(it)
            }
        }
    }

    override fun initializeData() {
        showBannerAd(requireView().findViewById(R.id.lytBannerAd))

        ItemInstagramRepository.getAllItemLiveData().observe(this, Observer<List<ItemInstagram>> {
            var newList = arrayListOf<ItemInstagram>()
            // A null or empty directory leaves newList empty, so every record is dropped and the
            // empty layout shows.
            if (!getFile().listFiles().isNullOrEmpty()) {
                var listFile = getFile().listFiles()!!.map { file -> file.path }
                it.forEach {
                    if (listFile.contains(it.pathFile)) {
                        newList.add(it)
                    }
                }
            }
            // Emptiness is judged on the filtered list, so rows whose files are gone still count
            // as empty.
            if (newList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lytEmpty).visible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.lytEmpty).gone()
            }
            adapter.submitList(newList, true)
        })
    }

    private fun getFile(): File {
        val root = App.context.getExternalFilesDir(null)!!.absolutePath
        val filePath = File("$root/Instagram")
        // mkdirs creates the directory on first use; when it already exists it returns false,
        // which is ignored.
        filePath.mkdirs()
        return filePath
    }

    override fun createViewModel(): GalleyViewModel {
        return createViewModel(GalleyViewModel::class.java)
    }

}
