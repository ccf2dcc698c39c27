/*
 * Compares the item list already shown with a newly emitted one, so RecyclerView's DiffUtil can
 * compute the row moves and changes between them. Row identity and row content are judged by
 * different sets of fields.
 */
package com.lanvino.common.controller.im.dataprovider

import androidx.recyclerview.widget.DiffUtil
import com.lanvino.common.uireusable.datatypes.MessageListItemData

class InstantMessageDiffUtils(private val mOldData: List<MessageListItemData>, private val mNewData: List<MessageListItemData>) :
    DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return mOldData.size
    }

    override fun getNewListSize(): Int {
        return mNewData.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = mOldData[oldItemPosition]
        val newItem = mNewData[newItemPosition]
        // Identity uses externalId rather than the database id, and is scoped to the conversation.
        return oldItem.externalId == newItem.externalId &&
                oldItem.conversationId == newItem.conversationId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = mOldData[oldItemPosition]
        val newItem = mNewData[newItemPosition]
        // Only these fields count as content, so a change to the selected flag, status, transfer
        // progress or article presence rebinds the row, while other fields do not.
        return oldItem.conversationId == newItem.conversationId &&
                oldItem.id == newItem.id &&
                oldItem.containsArticle() == newItem.containsArticle() &&
                oldItem.selected == newItem.selected &&
                oldItem.status == newItem.status &&
                oldItem.fileTransferProgress == newItem.fileTransferProgress
    }
}
