/*
 * Fills a call-recording sub-row from a RecordSubItem: call type icon, a call-info label, date,
 * duration and recording details. Its delete, share and play buttons each pass the row's
 * adapterPosition to an optional ClickHandler, and nothing happens when no handler is given.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanvino.common.ui.onClick
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem
import com.lanvino.voip.ui.main.calllog.util.getCallInfoText
import com.lanvino.voip.ui.main.calllog.util.getCallTypeIconResId
import com.lanvino.voip.ui.main.calllog.util.getCallDate
import com.lanvino.voip.ui.main.calllog.util.getCallDuration

class ContentRecordViewHolder constructor(
    itemView: View,
    private val clickHandler: ClickHandler?
) : CallLogViewHolder<RecordSubItem>(itemView) {

    private val callTypeIcon: ImageView =
            itemView.findViewById(R.id.calllog_list_item_content_record_call_type_icon)
    private val callInfo: TextView = itemView.findViewById(R.id.calllog_list_item_content_record_call_info)
    private val callDuration: TextView =
            itemView.findViewById(R.id.calllog_list_item_content_record_call_duration)
    private val callDate: TextView = itemView.findViewById(R.id.calllog_list_item_content_record_call_date)
    private val recordInfo: TextView = itemView.findViewById(R.id.calllog_list_item_content_record_file_info)
    private val deleteButton: ImageView =
            itemView.findViewById(R.id.calllog_list_item_content_record_delete_button)
    private val shareButton: ImageView =
            itemView.findViewById(R.id.calllog_list_item_content_record_share_button)
    private val playButton: ImageView =
            itemView.findViewById(R.id.calllog_list_item_content_record_play_button)

    override fun bind(model: RecordSubItem) {
        callTypeIcon.apply {
            setImageResource(model.callType.getCallTypeIconResId())
            // The tag holds the same resource id that was just set as the image.
            tag = model.callType.getCallTypeIconResId()
        }
        // An empty string is passed here, where the plain content row passes the model's
        // deviceName.
        callInfo.text = model.callType.getCallInfoText("", callInfo.context)
        callDate.text = model.date.getCallDate(callDate.context)
        callDuration.text = model.durationSeconds.getCallDuration(callDuration.context)
        recordInfo.text = model.getRecordInfo(recordInfo.context)

        // Listeners are replaced on every bind, and adapterPosition is read when the click
        // happens, so it reflects any moves since binding.
        deleteButton.onClick {
            clickHandler?.onItemDeleteRecordButtonClicked(adapterPosition)
        }
        shareButton.onClick {
            clickHandler?.onItemShareRecordButtonClicked(adapterPosition)
        }
        playButton.onClick {
            clickHandler?.onItemPlayRecordButtonClicked(adapterPosition)
        }

    }

    /**
     * All three callbacks have no default body, so an implementer must handle delete, share and
     * play.
     */
    interface ClickHandler {
        fun onItemDeleteRecordButtonClicked(position: Int)
        fun onItemShareRecordButtonClicked(position: Int)
        fun onItemPlayRecordButtonClicked(position: Int)
    }

}
