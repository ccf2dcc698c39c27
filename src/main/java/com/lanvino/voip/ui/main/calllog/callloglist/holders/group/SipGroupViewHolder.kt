/*
 * Fills a call-log group card from a SipGroupItem: display name, avatar or voicemail icon,
 * presence badge, recording marker, call button and two info lines whose contents change with the
 * expanded state. Every view is set in both branches on each bind, so a recycled card never keeps
 * a previous row's state. Clicks and the context menu pass adapterPosition to the optional
 * ClickHandler and menu listener. The lambdas read that position when the event fires, not when
 * the row is bound. After the views are filled, the optional binder is told which position was
 * bound.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders.group

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.ExtendedOnCreateContextMenuListener
import com.lanvino.voip.ui.main.calllog.callloglist.customuielements.LatestCallsIconsView
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Every collaborator except the view and the settings and account sources may be null, and each
 * one is then skipped through a safe call.
 */
class SipGroupViewHolder constructor(
    itemView: View,
    private val accounts: IAccounts,
    private val settings: Settings,
    private val clickHandler: ClickHandler?,
    private val binder: OnViewHolderBind?,
    private val menuListener: ExtendedOnCreateContextMenuListener?
) : CallLogViewHolder<SipGroupItem>(itemView) {

    private val cardView: CardView = itemView.findViewById(R.id.calllog_list_item_group_card)
    private val contactPhotoCircle: CircleImageView =
            itemView.findViewById(R.id.calllog_list_item_group_contact_photo_circle)
    private val contactPresence: ImageView =
            itemView.findViewById(R.id.calllog_list_item_group_contact_presence)
    private val recordIndicator: ImageView =
            itemView.findViewById(R.id.calllog_list_item_group_record_indicator)
    private val displayName: TextView = itemView.findViewById(R.id.calllog_list_item_group_display_name)
    private val callTypeIcons: LatestCallsIconsView =
            itemView.findViewById(R.id.calllog_list_item_group_call_type_icons)
    private val callInfo: TextView = itemView.findViewById(R.id.calllog_list_item_group_call_info)
    private val callButton: ImageView = itemView.findViewById(R.id.calllog_list_item_group_call_button)
    private val callAccount: TextView = itemView.findViewById(R.id.calllog_list_item_content_call_account)

    override fun bind(model: SipGroupItem) {
        // Both colours are set explicitly so that a recycled card that was selected before goes
        // back to white.
        cardView.setCardBackgroundColor(if (model.isSelected) brandColor else Color.WHITE)

        displayName.text = model.getName(settings, accounts)
        callTypeIcons.apply {
            // The recent-call icons show only while the group is collapsed, and they are hidden
            // once it expands.
            if (!model.isExpanded) {
                setVisible(true)
                setIcons(model)
            } else {
                setVisible(false)
            }
        }
        callInfo.apply {
            // When expanded, this line shows the number details; when collapsed, it shows the
            // number type and date, and callAccount takes over the number details.
            if (model.isExpanded) {
                text = model.getNumberInfo(context)
                // Hidden for voicemail, or when an unmatched contact's name is just the number itself
                visibility =
                        if (model.isVoiceMail() || (model.contact.matched() == null && model.getName(settings, accounts)?.substringBefore("@") == model.getNumberForContacts())) {
                            // INVISIBLE rather than GONE keeps the row's space, so the card layout
                            // does not shift.
                            View.INVISIBLE
                        } else {
                            View.VISIBLE
                        }
            } else {
                text = model.getNumberTypeAndDate(context)
                visibility = View.VISIBLE
            }
        }
        contactPhotoCircle.apply {
            if (model.isVoiceMail()) {
                getGlideSafe(this).load(R.drawable.ic_voice_mail).into(this)
                // The tag records what was loaded: the voicemail drawable id, or else the
                // contact's avatar.
                tag = R.drawable.ic_voice_mail
            } else {
                this.loadAvatar(model.contact.avatar)
                tag = model.contact.avatar
            }
        }
        contactPresence.apply {
            val buddy = model.buddy
            if (buddy == null) {
                visibility = View.INVISIBLE
                // Resource 0 clears any presence icon left from an earlier bind of this recycled
                // view.
                setImageResource(0)
            } else {
                visibility = View.VISIBLE
                setImageResource(buddy.presence.status.iconResourceId)
            }
        }
        recordIndicator.visibility = if (model.hasRecordItem) View.VISIBLE else View.INVISIBLE
        // An anonymous entry never shows the call button, whatever isCallButtonVisible says.
        callButton.setVisible(if (model.isAnonymous()) false else model.isCallButtonVisible)
        callAccount.apply {
            if (model.isExpanded) {
                text = model.accountName
                visibility = View.VISIBLE
            } else {
                text = model.getNumberInfo(context)
                // This is the same hiding rule as for callInfo when expanded. For example, the
                // name "1234@host" cuts to "1234" before the "@". If that equals the contact
                // number "1234" and no contact matched, the line hides, so the number does not
                // appear twice.
                visibility =
                        if (model.isVoiceMail() || (model.contact.matched() == null && model.getName(settings, accounts)?.substringBefore("@") == model.getNumberForContacts())) {
                            View.INVISIBLE
                        } else {
                            View.VISIBLE
                        }
            }
        }

        // The menu gets the position at the moment it is opened, so it stays correct after the
        // list has shifted.
        cardView.setOnCreateContextMenuListener { menu, _, _  ->
            menuListener?.onCreateContextMenu(menu, adapterPosition)
        }

        cardView.onClick {
            clickHandler?.onGroupClicked(adapterPosition)
        }
        contactPhotoCircle.onClick {
            clickHandler?.onContactButtonClicked(adapterPosition)
        }
        callButton.onClick {
            clickHandler?.onCallButtonClicked(adapterPosition)
        }

        // Called last, once every view and listener for this row is set.
        binder?.onGroupBind(adapterPosition)
    }

    /**
     * The empty default bodies let an implementer override only the clicks it cares about.
     */
    interface ClickHandler {
        fun onCallButtonClicked(position: Int) {}
        fun onContactButtonClicked(position: Int) {}
        fun onGroupClicked(position: Int) {}
    }

    interface OnViewHolderBind {
        fun onGroupBind(position: Int)
    }

}
