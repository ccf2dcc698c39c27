/*
 * Binds a conference group item into a card row. Selection sets the card color. The expanded flag
 * decides whether the latest-call icons and elapsed time show: collapsed shows both, expanded
 * hides both. The group icon depends on whether the conference was hosted. Card clicks,
 * call-button clicks and context-menu creation are forwarded to the optional handler and listener,
 * with the adapterPosition read when the event fires.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders.group

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.ExtendedOnCreateContextMenuListener
import com.lanvino.voip.ui.main.calllog.callloglist.customuielements.LatestCallsIconsView
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem

class ConfGroupViewHolder(
        itemView: View,
        private val handler: ClickHandler?,
        private val menuListener: ExtendedOnCreateContextMenuListener?
) : CallLogViewHolder<ConfGroupItem>(itemView) {

    /**
     * Empty default bodies let an implementer override only the callback it cares about.
     */
    interface ClickHandler {
        fun onConfGroupClicked(position: Int) {}
        fun onConfCallButtonClicked(position: Int) {}
    }

    private val cardView: CardView = itemView.findViewById(R.id.group_card_view)
    private val recordIndicator: ImageView = itemView.findViewById(R.id.call_log_record_indicator_icon)
    private val time: TextView = itemView.findViewById(R.id.call_log_collaboration_group_elapsed_time)
    private val callButton: ImageView = itemView.findViewById(R.id.call_log_collaboration_group_call_button)
    private val collaborationIcon: ImageView = itemView.findViewById(R.id.call_log_collaboration_group_icon)
    private val displayName: TextView = itemView.findViewById(R.id.call_log_collaboration_group_display_name)
    private val callTypeIcons: LatestCallsIconsView = itemView.findViewById(R.id.call_log_collaboration_group_call_type_icons)

    override fun bind(model: ConfGroupItem) {
        cardView.apply {
            setCardBackgroundColor(
                    if (model.isSelected) {
                        brandColor
                    } else {
                        Color.WHITE
                    }
            )
        }

        displayName.apply {
            text = model.name
        }

        if (!model.isExpanded) {
            callTypeIcons.setVisible(true)
            // Icons are rebuilt only while visible. An expanded row keeps stale icons, but they
            // are hidden.
            callTypeIcons.setIcons(model)
        } else {
            callTypeIcons.setVisible(false)
        }

        if (model.isExpanded) {
            // INVISIBLE rather than GONE keeps the time's space in the layout. The old text is
            // left in place but not shown.
            time.visibility = View.INVISIBLE
        } else {
            time.text = model.relativeElapsedDate
            time.visibility = View.VISIBLE
        }

        val iconRes = if (model.hosted) {
            R.drawable.ic_calllog_hosted_conference
        } else {
            R.drawable.ic_calllog_conference
        }
        collaborationIcon.setImageResource(iconRes)
        // The tag records which of the two conference drawables was set, since ImageView can't
        // report it.
        collaborationIcon.tag = iconRes

        // INVISIBLE keeps the indicator's space, so the row layout doesn't shift between recorded
        // and unrecorded groups.
        recordIndicator.visibility = if (!model.hasRecordItem) View.INVISIBLE else View.VISIBLE

        callButton.apply {
            setImageResource(R.drawable.btn_call_small)
            // Records the drawable id, as with the other icons in this holder.
            tag = R.drawable.btn_call_small

            setVisible(model.isCallButtonVisible)
        }

        // Listeners are reassigned on every bind. adapterPosition is read inside each lambda at
        // event time, so it stays current after items move. It is -1 (NO_POSITION) if the holder
        // has been detached.
        cardView.setOnCreateContextMenuListener { menu, _, _ ->
            menuListener?.onCreateContextMenu(menu, adapterPosition)
        }

        cardView.onClick {
            // A null handler makes the click a no-op. The same holds for the call button below.
            handler?.onConfGroupClicked(adapterPosition)
        }

        callButton.onClick {
            handler?.onConfCallButtonClicked(adapterPosition)
        }
    }
}
