/*
 * Binds a push-to-talk group item into a card row. Selection color, name, and the
 * collapsed-versus-expanded handling of the icons and time work as in the conference holder. This
 * holder also chooses a contact photo, from a matched contact or else from the session type. It
 * shows a presence icon when a buddy exists. It forwards three kinds of click plus context-menu
 * creation. After everything is set, it reports the bound position to the optional binder.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders.group

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionType
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.ExtendedOnCreateContextMenuListener
import com.lanvino.voip.ui.main.calllog.callloglist.customuielements.LatestCallsIconsView
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import de.hdodenhof.circleimageview.CircleImageView

class PttGroupViewHolder(
        itemView: View,
        private val clickHandler: ClickHandler?,
        private val binder: OnViewHolderBind?,
        private val menuListener: ExtendedOnCreateContextMenuListener?
) : CallLogViewHolder<PttGroupItem>(itemView) {

    /**
     * Default empty bodies mean an implementer overrides only the clicks it handles.
     */
    interface ClickHandler {
        fun onPttGroupClicked(position: Int) {}
        fun onPttContactButtonClicked(position: Int) {}
        fun onPttCallButtonClicked(position: Int) {}
    }

    /**
     * Has no default body, so any binder must implement it. It is invoked at the end of every
     * bind, including rebinds of recycled rows.
     */
    interface OnViewHolderBind {
        fun onPttGroupBinded(position: Int)
    }

    private val cardView: CardView = itemView.findViewById(R.id.calllog_list_item_group_card)
    /**
     * Shows the relative elapsed date of the group.
     */
    private val callInfo: TextView = itemView.findViewById(R.id.calllog_list_item_group_call_info)
    private val callButton: ImageView = itemView.findViewById(R.id.calllog_list_item_group_call_button)
    private val displayName: TextView = itemView.findViewById(R.id.calllog_list_item_group_display_name)
    private val contactPresence: ImageView = itemView.findViewById(R.id.calllog_list_item_group_contact_presence)
    private val callTypeIcons: LatestCallsIconsView = itemView.findViewById(R.id.calllog_list_item_group_call_type_icons)
    private val contactPhotoCircle: CircleImageView = itemView.findViewById(R.id.calllog_list_item_group_contact_photo_circle)

    override fun bind(model: PttGroupItem) {
        cardView.setCardBackgroundColor(
                if (model.isSelected) {
                    brandColor
                } else {
                    Color.WHITE
                }
        )

        displayName.apply {
            text = model.name
        }

        if (!model.isExpanded) {
            callTypeIcons.setVisible(true)
            // Icons are rebuilt only when the row is collapsed and the view is visible.
            callTypeIcons.setIcons(model)
        } else {
            callTypeIcons.setVisible(false)
        }

        // The text is always refreshed. Only its visibility follows the expanded state, and
        // INVISIBLE keeps its layout space.
        callInfo.text = model.relativeElapsedDate
        callInfo.visibility = if (model.isExpanded) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        // Loading contact photo
        if (model.contact.matched() != null) {
            // A matched contact takes priority over the session type. Its avatar goes into the tag
            // so the loaded image can be identified later.
            contactPhotoCircle.loadAvatar(model.contact.avatar)
            contactPhotoCircle.tag = model.contact.avatar
        } else if (model.session == PttSessionType.ONE_TO_MANY) {
            // For an unmatched one-to-many session, the channel icon is used.
            contactPhotoCircle.setImageResource(R.drawable.ic_ptt_call_history_channel)
            contactPhotoCircle.tag = R.drawable.ic_ptt_call_history_channel
        } else if (model.session == PttSessionType.ONE_TO_ONE) {
            // For an unmatched one-to-one session, the one-to-one icon is used.
            contactPhotoCircle.setImageResource(R.drawable.ic_ptt_call_history_1_1)
            contactPhotoCircle.tag = R.drawable.ic_ptt_call_history_1_1
        }

        // Loading contact presence
        val buddy = model.buddy
        // With no buddy, the presence view is hidden. setImageResource(0) also clears its
        // drawable, so a recycled row drops the old icon.
        if (buddy == null) {
            contactPresence.apply {
                visibility = View.INVISIBLE
                setImageResource(0)
            }
        } else {
            contactPresence.apply {
                visibility = View.VISIBLE
                // The icon comes from the buddy's current presence status.
                setImageResource(buddy.presence.status.iconResourceId)
            }
        }

        callButton.apply {
            // Only visibility is set here. The button's image comes from the layout.
            setVisible(model.isCallButtonVisible)
        }

        // Reassigned on every bind. adapterPosition is read when the menu opens, and is -1 if the
        // holder is detached.
        cardView.setOnCreateContextMenuListener { menu, _, _ ->
            menuListener?.onCreateContextMenu(menu, adapterPosition)
        }

        cardView.onClick {
            clickHandler?.onPttGroupClicked(adapterPosition)
        }

        // Tapping the photo is reported separately from tapping the card, through
        // onPttContactButtonClicked.
        contactPhotoCircle.onClick {
            clickHandler?.onPttContactButtonClicked(adapterPosition)
        }

        callButton.onClick {
            clickHandler?.onPttCallButtonClicked(adapterPosition)
        }

        // Called last, after all views and listeners are set. The position passed is whatever
        // adapterPosition returns during bind.
        binder?.onPttGroupBinded(adapterPosition)
    }
}
