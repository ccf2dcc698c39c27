/*
 * Binds the members of a chat room to list rows and forwards row actions to an ActionsHandler.
 * onStart subscribes to the members Observable on the main thread, and each emission replaces all
 * rows. State is shared with the code that owns the adapter. Its flags decide which actions each
 * row shows, and expandedItem, which taps here change, decides which single row shows them. Click
 * listeners are set once per view holder and read the item bound last, so they act on whichever
 * member a recycled row currently shows.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.ChatRoomMembersListItemBinding
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Members of a chat room. A tap on a member opens its actions (call, message, and for the owner
 * of a private room remove and re-invite); the member's name opens the buddy. Which member is
 * open and what the user may do with the room live in [State].
 */
class ChatRoomMembersAdapter(
    private val actionsHandler: ActionsHandler,
    private val data: Observable<List<ChatRoomMembersPresenter.Item>>,
    private val state: State,
    private val branding: Branding
) : RecyclerView.Adapter<ChatRoomMembersAdapter.ViewHolder>() {

    /**
     * Every callback except remove fires only for a member with a known buddy. Remove works from
     * the participant key alone.
     */
    interface ActionsHandler {
        fun onBuddyClicked(buddy: XmppBuddy)
        fun onCallClicked(buddy: XmppBuddy)
        fun onMessageClicked(buddy: XmppBuddy)
        fun onRemoveClicked(xmppChatParticipantKey: XmppChatParticipantKey)
        fun onResendInvitationClicked(buddy: XmppBuddy)
    }

    class State {
        var publicRoom: Boolean = false
        var isGroupChat: Boolean = false
        var isOwner: Boolean = false
        /**
         * Holds at most one key. A tap on another member replaces it, so no more than one row is
         * expanded at a time.
         */
        var expandedItem: XmppChatParticipantKey? = null
    }

    private var items: List<ChatRoomMembersPresenter.Item> = emptyList()

    /**
     * The subscription ends when the caller clears or disposes the given CompositeDisposable.
     * Until onStart runs, the adapter shows no rows.
     */
    fun onStart(disposables: CompositeDisposable) {
        data.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                items = it
                // The whole list is redrawn because no diff between the old and the new list is
                // computed.
                notifyDataSetChanged()
            }, ChatRoomMembersAdapterItemsErrorHandler)
            .addTo(disposables)
    }

    class ViewHolder(val binding: ChatRoomMembersListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set on every bind, so the listeners created in onCreateViewHolder act on the member the
         * row shows at click time.
         */
        lateinit var item: ChatRoomMembersPresenter.Item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ChatRoomMembersListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        with(holder.binding) {
            chatRoomMembersItemBuddyContainer.onClick {
                val key = holder.item.xmppChatParticipantKey
                // Worked case: if A is expanded, tapping A gives null and every row is collapsed;
                // tapping B afterwards gives B.
                state.expandedItem = if (state.expandedItem == key) null else key
                // Redraws every row, so the row that was expanded before collapses as well.
                notifyDataSetChanged()
            }
            // For a member without a buddy, taps on the name, call, message and resend do nothing.
            listItemTitle.onClick { holder.item.xmppBuddy?.let(actionsHandler::onBuddyClicked) }
            chatRoomMembersItemActionCall.onClick { holder.item.xmppBuddy?.let(actionsHandler::onCallClicked) }
            chatRoomMembersItemActionMessage.onClick { holder.item.xmppBuddy?.let(actionsHandler::onMessageClicked) }
            chatRoomMembersItemActionRemove.onClick { actionsHandler.onRemoveClicked(holder.item.xmppChatParticipantKey) }
            chatRoomMembersItemActionResendInvitation.onClick { holder.item.xmppBuddy?.let(actionsHandler::onResendInvitationClicked) }
            branding.rippleOnTouchBounded(chatRoomMembersItemBuddyContainer, ESetting.ColorSelection)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        val hasBuddy = item.xmppBuddy != null
        // Managing needs both conditions. For example, isOwner=true with publicRoom=false gives
        // true, while a public room turns it off even for its owner.
        val mayManage = state.isOwner && !state.publicRoom
        with(holder.binding) {
            listItemTitle.text = item.nameForDisplay
            val avatar = item.avatarIcon
            if (avatar != null) {
                avatarContainer.avatarIcon.setImageBitmap(avatar)
                chatRoomMembersItemInitials.setVisible(false)
            } else {
                // Rows are recycled, so this clears a bitmap left over from a member the row
                // showed before.
                avatarContainer.avatarIcon.setImageDrawable(null)
                // For example, a name of "  anna" is trimmed to "anna", and its first character
                // becomes "A".
                chatRoomMembersItemInitials.text = item.nameForDisplay.toString().trim().take(1).uppercase()
                chatRoomMembersItemInitials.setVisible(true)
            }
            // Presence is only known through a buddy, so the icon is hidden for members without
            // one.
            avatarContainer.presenceIcon.setVisible(hasBuddy)
            item.xmppBuddy?.let { avatarContainer.presenceIcon.setImageResource(it.presence.status.iconResourceId) }
            chatRoomMembersItemMoreContainer.setVisible(state.expandedItem == item.xmppChatParticipantKey)
            chatRoomMembersItemArrow.rotation = if (state.expandedItem == item.xmppChatParticipantKey) 180f else 0f
            chatRoomMembersItemActionCall.setVisible(hasBuddy)
            chatRoomMembersItemActionMessage.setVisible(hasBuddy)
            // In a group chat, remove shows even for members who are not the owner, because
            // isGroupChat alone is enough.
            chatRoomMembersItemActionRemove.setVisible(mayManage || state.isGroupChat)
            // Resend needs both management rights and a buddy, because the handler takes a buddy
            // rather than a key.
            chatRoomMembersItemActionResendInvitation.setVisible(mayManage && hasBuddy)
        }
    }

    override fun getItemCount(): Int = items.size
}
