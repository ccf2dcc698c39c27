/*
 * Provides RecyclerView helpers for inflating item layouts, computing DiffUtil results between two
 * lists, and sorting items by a name key. diffDataClassLists builds on diffLists: it matches items
 * by id and compares their contents with equals.
 */
package com.lanvino.common.uiframework.lists.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.compareNames

/**
 * Passes attachToRoot as false so the parent only supplies layout params; the RecyclerView
 * attaches the view itself.
 */
fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.inflateForRecycler(parent: ViewGroup, @LayoutRes layout:Int): View {
    return LayoutInflater.from(parent.context)
            .inflate(layout, parent, false)
}

/**
 * Two items are the same item when their ids are equal; their contents match when ==, which for
 * data classes compares every constructor property.
 */
fun<T, TId> diffDataClassLists(oldList:List<T>,
                               newList:List<T>,
                               getId : ((t:T)-> TId))
 = diffLists(
        oldList, newList,
            {o,n-> getId(o)==getId(n)},
            {o,n-> o==n}
    )

/** Computes the DiffUtil result between two lists using the given comparison functions. */
fun <T> diffLists(oldList: List<T>,
                  newList:List<T>,
                  areItemsSame : (T,T)->Boolean,
                  areItemsEqual : (T,T)->Boolean) : DiffUtil.DiffResult {
    return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        // DiffUtil checks identity first and only asks areContentsTheSame for pairs that pass this
        // check.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return areItemsSame(old, new)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return areItemsEqual(old, new)
        }
    })
}

/**
 * Orders items by applying compareNames to each item's key; sortedWith is stable, so items with
 * equal keys keep their input order.
 */
fun <T> Iterable<T>.sortContactsForRecyclerWithIndexer(getSortKey : (T)-> String) : List<T> {
    return sortedWith(kotlin.Comparator { o1, o2 ->
        compareNames(getSortKey(o1), getSortKey(o2))
    })
}
