/*
 * Gives DiffUtil the list sizes and item lookup for two lists; subclasses still supply the item
 * and content comparisons.
 */
package com.dalrotix.socialdownload.base

import androidx.recyclerview.widget.DiffUtil

abstract class BaseDiffUtilCallback<T>(
    private val oldList: List<T>,
    private val newList: List<T>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    fun getOldItem(position: Int) = oldList[position]
    fun getNewItem(position: Int) = newList[position]
}
