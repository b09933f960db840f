package com.dalrotix.socialdownload.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * RecyclerView adapter over a plain list. Subclasses give the row layout and holder; holders run
 * their coroutines on the main thread through this adapter's scope.
 */
abstract class SimpleAdapter<T, VH : SimpleAdapter.ViewHolder>(val context: Context) :
    RecyclerView.Adapter<VH>(), CoroutineScope {

    /**
     * Every coroutine launched from this scope runs on the UI thread, so holders may touch views
     * directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    val originData = arrayListOf<T>()

    private var onItemClickListener: ((Int) -> Unit)? = null

    abstract fun getViewHolder(viewType: Int, itemView: View): VH

    abstract fun getItemViewId(viewType: Int): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        getViewHolder(viewType, LayoutInflater.from(context).inflate(getItemViewId(viewType), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindViews(position)
    }

    override fun getItemCount() = originData.size

    fun getItem(position: Int): T = originData[position]

    /**
     * With clearOld the list replaces the shown items; otherwise it is appended to them.
     */
    fun submitList(list: List<T>, clearOld: Boolean) {
        // With clearOld false the list is appended: 3 rows shown plus 2 given shows 5.
        if (clearOld) {
            originData.clear()
        }
        originData.addAll(list)
        // Full refresh, since which rows changed is not tracked.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: (Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Call once per holder; the click reads onItemClickListener each time, so a listener set later
     * still applies.
     */
    fun registerOnItemClickListener(holder: ViewHolder) {
        holder.itemView.setOnClickListener {
            // The position is read at click time, so it stays right after rows move; it is
            // NO_POSITION (-1) while the row is being removed.
            onItemClickListener?.invoke(holder.adapterPosition)
        }
    }

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindViews(position: Int)
    }
}
