/*
 * Click listener that passes its message item to the screen callback to accept an incoming file;
 * the view argument is not read.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaAcceptFileClick(
    private val item: MessageListItemData,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback
): View.OnClickListener {
    override fun onClick(v: View) {
        screenCallback.acceptIncomingFileClicked(item)
    }
}
