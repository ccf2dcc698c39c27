/*
 * Supplies DiffUtil with the old and new call log lists. Two rows count as the same item when
 * their uniqueIdentifier values match. Only such pairs are then compared with equalsByFullDataSet,
 * to decide whether a row must be rebound.
 */
package com.lanvino.voip.ui.main.calllog.callloglist

import androidx.recyclerview.widget.DiffUtil

import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

class CallLogDiffCallback(val old: List<CallLogItemBase>, val new: List<CallLogItemBase>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        old[oldItemPosition].uniqueIdentifier == new[newItemPosition].uniqueIdentifier

    override fun getOldListSize() =
        old.size

    override fun getNewListSize() =
        new.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        old[oldItemPosition].equalsByFullDataSet(new[newItemPosition])
}
