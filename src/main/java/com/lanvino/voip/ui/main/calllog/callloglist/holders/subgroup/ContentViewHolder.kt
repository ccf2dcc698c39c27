/*
 * Fills a plain call sub-row from a GenericSubItem: call type icon, call info that includes the
 * device name, date, duration and a "forwarded to" line. The model's flags decide the date colour
 * and whether the duration and forwarding lines show. Unlike the recording row, it attaches no
 * click handling.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanvino.common.ui.setVisible
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.GenericSubItem
import com.lanvino.voip.ui.main.calllog.util.getCallInfoText
import com.lanvino.voip.ui.main.calllog.util.getCallTypeIconResId
import com.lanvino.voip.ui.main.calllog.util.getCallDate
import com.lanvino.voip.ui.main.calllog.util.getCallDuration

class ContentViewHolder constructor(
    itemView: View
) : CallLogViewHolder<GenericSubItem>(itemView) {

    private val callTypeIcon: ImageView = itemView.findViewById(R.id.calllog_list_item_content_call_type_icon)
    private val callInfo: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_info)
    private val callDuration: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_duration)
    private val callDate: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_date)
    private val callForwardedInfo: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_forwarded_info)

    override fun bind(model: GenericSubItem) {
        callTypeIcon.apply {
            setImageResource(model.callType.getCallTypeIconResId())
            // The tag mirrors the resource id shown, so the icon can be identified without reading
            // the drawable.
            tag = model.callType.getCallTypeIconResId()
        }
        callInfo.text = model.callType.getCallInfoText(model.deviceName, callInfo.context)
        callDate.apply {
            text = model.date.getCallDate(context)
            // Both colours are set on every bind, so a recycled row that was red goes back to
            // gray600 when isCallDateColored is false.
            setTextColor(
                    if (model.isCallDateColored) {
                        Color.RED
                    } else {
                        context.getColor(R.color.gray600)
                    }
            )
        }
        callDuration.apply {
            text = model.durationSeconds.getCallDuration(context)
            // The text is filled even when the view is hidden, and only visibility follows the
            // model's flag.
            setVisible(model.isCallDurationVisible)
        }
        callForwardedInfo.apply {
            // The localized label, a space and the forwardedTo value are joined. This happens even
            // when the flag below hides the line.
            text = context.getString(R.string.tCallLogForwardedTo) + " " + model.forwardedTo
            setVisible(model.isCallForwardedInfoVisible)
        }
    }

}
