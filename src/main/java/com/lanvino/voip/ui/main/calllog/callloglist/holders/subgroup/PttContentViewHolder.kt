/*
 * Binds one push-to-talk sub-item of a call log group into its row view. It sets the call type
 * icon, the info text and the date, and it colours the date by call type. The four child views are
 * looked up once when the holder is built, so each bind only sets values on them.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.PttSubItem
import com.lanvino.voip.ui.main.calllog.util.getCallDate

class PttContentViewHolder(itemView: View) : CallLogViewHolder<PttSubItem>(itemView) {

    private val callTypeIcon: ImageView = itemView.findViewById(R.id.calllog_list_item_content_call_type_icon)
    private val callDuration: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_duration)
    private val callInfo: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_info)
    private val callDate: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_date)

    override fun bind(model: PttSubItem) {
        callTypeIcon.setImageResource(model.getCallTypeIconResId())
        // The icon's resource id is also stored as the view's tag, matching the image that was
        // just set.
        callTypeIcon.tag = model.getCallTypeIconResId()
        callInfo.text = model.getCallInfo(callInfo.context)
        callDate.text = model.createdAt.getCallDate(callDate.context)
        // Missed calls get a red date. Every other call type uses the gray600 colour resource.
        callDate.setTextColor(if (model.callType == PttCallType.MISSED) Color.RED else callDate.context.getColor(R.color.gray600))
        // INVISIBLE hides the duration but keeps its space in the layout, where GONE would let the
        // other views shift.
        callDuration.visibility = View.INVISIBLE
    }


}
