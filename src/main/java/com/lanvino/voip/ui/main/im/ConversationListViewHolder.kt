package com.lanvino.voip.ui.main.im

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.chatroom.getAvatarColor
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.util.getInitials
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.isVisible
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.setVisible
import com.lanvino.common.ui.util.SearchQueryColorizer
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uireusable.datatypes.ConversationListItemData
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.EmoticonUtils
import com.lanvino.common.util.Log
import com.lanvino.voip.R

/**
 * Base ViewHolder for Conversation List Item
 */
sealed class ConversationListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Must be assigned before any setter runs, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: ConversationListItemData
    val context: Context = itemView.context

    protected val name: TextView = itemView.findViewById(R.id.list_item_title)
    private val unreadFlag: TextView = itemView.findViewById(R.id.conv_list_item_unread_messages)
    private val lastMessageContent: TextView = itemView.findViewById(R.id.list_item_description)
    private val mentioned: TextView? = itemView.findViewById(R.id.conv_list_item_mentioned)

    /**
     * The mentioned view may be absent from the layout, so the list can hold null.
     */
    private val transparentViews = listOf(name, lastMessageContent, mentioned, unreadFlag)

    init {
        lastMessageContent.visibility = View.VISIBLE
    }

    fun setSelection(selectedItemId: ConversationId?, branding: Branding) {
        val isSelected = selectedItemId == item.getConversationId()

        // Tablets show the persistent selection color; phones only get a touch ripple and no
        // selected state.
        if (AndroidUtils.Screen.isTablet(context)) {
            itemView.setBackgroundColor(if (isSelected) branding.selectionColor.value else Color.TRANSPARENT)
        } else {
            branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
        }
    }

    fun setUnreadFlag() {
        val n = item.noOfUnreadMsgs
        unreadFlag.setVisible(n > 0)
        // The text is only updated when the count is positive, so a hidden flag keeps its old
        // text.
        if (unreadFlag.isVisible) {
            // Counts are capped for display, e.g. 100 or more unread shows "99+", while 42 shows
            // "42".
            unreadFlag.text = if (n < 100) n.toString() else "99+"
        }
    }

    fun setLastMessageContent() {
        lastMessageContent.text = EmoticonUtils.injectEmoticons(item.lastMessageText)
    }

    fun setMentioned() {
        mentioned?.setVisible(item.isMentioned)
    }

    fun setAvailability() {
        // A missing chat room counts as online, giving full opacity.
        val isOffline = item.chatRoom?.isOffline() ?: false
        val alpha = if (isOffline) 0.5f else 1f
        // Offline rooms dim the text views to half opacity; null entries are skipped.
        transparentViews.filterNotNull().forEach { it.alpha = alpha }
    }

    abstract fun setTitle()

    sealed class WithInitials(itemView: View) : ConversationListViewHolder(itemView) {
        private val initials: TextView = itemView.findViewById(R.id.conv_list_item_initials)

        override fun setTitle() {
            // Falls back to a generic room name string when there is no chat room.
            name.text = item.chatRoom?.name ?: context.getString(R.string.tChatRoomName)
        }

        fun setInitials() {
            if (item.chatRoom != null) {
                item.chatRoom?.let {
                    initials.setBackgroundColor(it.getAvatarColor())
                    initials.text = it.name.getInitials()
                }
            } else {
                // With no chat room, the initials view keeps whatever color and text it had from a
                // previous binding.
                Log.e("ConversationListViewHolder", "setInitials(): Unexpected case - chatRoom is NULL")
            }
        }

        class PublicRoom(itemView: View) : WithInitials(itemView) {
            init {
                // The drawables are cleared explicitly because recycled or inflated views may
                // carry a lock icon.
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        class PrivateRoom(itemView: View) : WithInitials(itemView) {
            init {
                // Private rooms show a lock icon at the start of the title.
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_black_24dp, 0, 0, 0)
            }
        }

        fun markSearchResult(colorizer: SearchQueryColorizer, searchQuery: String) {
            colorizer.colorize(name, searchQuery)
        }
    }


    sealed class WithAvatars(itemView: View) : ConversationListViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.avatar_icon)
        val presence: ImageView = itemView.findViewById(R.id.presence_icon)
        private val lastMessageDate: TextView = itemView.findViewById(R.id.conv_list_item_date)

        fun setLastMessageDate() {
            lastMessageDate.text = item.lastMessageDate
            // Blank dates hide the view instead of leaving an empty gap.
            lastMessageDate.setVisible(item.lastMessageDate.isNotBlank())
        }

        abstract fun loadAvatar()

        abstract fun setPresenceIcon()

        class IM(itemView: View) : WithAvatars(itemView) {
            override fun loadAvatar() {
                avatar.loadAvatar(item.avatar)
            }

            override fun setPresenceIcon() {
                presence.setImageResource(item.statusResId)
            }

            override fun setTitle() {
                name.text = item.buddyDispplayName
            }
        }

        class SMS(itemView: View) : WithAvatars(itemView) {
            override fun loadAvatar() {
                avatar.loadAvatar(item.avatar)
            }

            override fun setPresenceIcon() {
                presence.setImageResource(item.statusResId)
            }

            override fun setTitle() {
                name.text = item.buddyDispplayName
            }
        }

        class GroupChat(itemView: View) : WithAvatars(itemView) {
            override fun loadAvatar() {
                avatar.getGlideSafe().load(R.drawable.groupchat_avatar).into(avatar)
            }

            override fun setPresenceIcon() {
                // Only the OFFLINE state shows the disabled icon; a missing chat room shows as
                // available.
                val res = if (item.chatRoom?.state == ChatRoomState.OFFLINE) R.drawable.icon_group_disabled else R.drawable.icon_group_available
                presence.setImageResource(res)
            }

            override fun setTitle() {
                // If any step yields null, the title falls back to the generic group chat string.
                val participantsList = item.chatRoom?.members?.removeSelf()?.getShortParticipantList(context)
                name.text = participantsList ?: context.getString(R.string.tGroupChat)
            }
        }
    }
}
