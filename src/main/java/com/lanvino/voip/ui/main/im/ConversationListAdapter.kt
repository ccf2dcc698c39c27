/*
 * Shows a list of conversations in a RecyclerView from a Data snapshot of items and a search
 * query. The list starts from cached data, and each emission of the flowable after onStart
 * replaces the whole snapshot. Each item's view type comes from its chat room kind or, failing
 * that, its IM conversation kind. The view type picks a layout and a holder family, and binding
 * runs shared setters and then family-specific ones. Clicks pass the bound item to the callbacks,
 * and on tablets they also record the selection in the shared AdapterState.
 */
package com.lanvino.voip.ui.main.im

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.util.SearchQueryColorizer
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.uireusable.datatypes.ConversationListItemData
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class ConversationListAdapter(
    private val dataFlowable: Flowable<Data>,
    cachedData: Data,
    private val onItemClicked: (item: ConversationListItemData) -> Unit,
    private val onItemLongClicked: (view: View, item: ConversationListItemData) -> Unit,
    private val branding: Branding,
    private val adapterState: AdapterState
) :
    RecyclerView.Adapter<ConversationListViewHolder>() {

    companion object {
        private const val TAG = "ConversationListAdapter"
    }

    /**
     * Starts as cachedData so rows can render before the flowable first emits, and is then
     * replaced whole rather than changed in place.
     */
    private var data = cachedData

    /**
     * Takes its tint from the global BriaGraph branding once, at construction, and not from the
     * branding passed to the constructor.
     */
    private val mContactsSearchQueryColorizer = SearchQueryColorizer(BriaGraph.branding.colorBrandTint.value)

    /**
     * The subscription is tied to the given disposables. Each emission swaps the snapshot and
     * calls notifyDataSetChanged with no diffing, so every visible row is rebound.
     */
    fun onStart(startStopDisposables: CompositeDisposable) {
        dataFlowable.subscribeOnStart(startStopDisposables) {
            data = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = data.items.size


    /**
     * Returns null and logs for any index outside 0..size-1, for example position 3 when the list
     * has 3 items. An empty list makes every position out of range.
     */
    private fun getItemAtOrNull(position: Int) : ConversationListItemData? {
        val item = if (data.items.isEmpty() || position > data.items.size - 1 || position < 0) {
            Log.e(TAG, "getItemAtOrNull: Out of range! position=$position, listSize=${data.items.size}")
            null
        } else
            data.items[position]
        return item
    }

    /**
     * chatRoom is checked first, so an item that has both chatRoom and imConversationData gets a
     * room type. The IM type is the fallback for a missing item, for an item with neither field,
     * and for a Collab room, which is mapped to the public room type instead.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItemAtOrNull(position)
        if (item == null) {
            CrashInDebug.with(TAG, "No item at position $position")
            return ConvListItemType.IM.id
        }
        item.chatRoom?.let { chatRoom ->
            return when(chatRoom.kind) {
                // The publicRoom flag splits the ChatRoom kind into two view types, and each type
                // gets its own holder.
                ChatRoom.Kind.ChatRoom -> if (chatRoom.publicRoom)
                    ConvListItemType.PUBLIC_CHAT_ROOM.id else ConvListItemType.PRIVATE_CHAT_ROOM.id
                ChatRoom.Kind.GroupChat -> ConvListItemType.GROUP_CHAT.id
                ChatRoom.Kind.Collab -> {
                    CrashInDebug.with(TAG, "Unexpected collab chat room $chatRoom")
                    ConvListItemType.PUBLIC_CHAT_ROOM.id
                }
            }
        }
        item.imConversationData?.kind?.let { imKind ->
            return when(imKind) {
                ImConversationData.Kind.Sms,
                ImConversationData.Kind.SmsApi -> ConvListItemType.SMS.id
                ImConversationData.Kind.Sip,
                ImConversationData.Kind.Xmpp -> ConvListItemType.IM.id
            }
        }
        CrashInDebug.with(TAG, "Can not find view type for item $item")
        return ConvListItemType.IM.id
    }

    /**
     * IM, SMS and group chat share the avatar layout, and both room types share the chat-room
     * layout. Any unknown id falls back to the IM holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationListViewHolder {

        val view: View
        val viewHolder: ConversationListViewHolder
        when (viewType) {
            ConvListItemType.IM.id -> {
                view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
                viewHolder = ConversationListViewHolder.WithAvatars.IM(view)
            }
            ConvListItemType.SMS.id -> {
                view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
                viewHolder = ConversationListViewHolder.WithAvatars.SMS(view)
            }
            ConvListItemType.GROUP_CHAT.id -> {
                view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
                viewHolder = ConversationListViewHolder.WithAvatars.GroupChat(view)
            }
            ConvListItemType.PRIVATE_CHAT_ROOM.id -> {
                view = inflateForRecycler(parent, R.layout.conversation_list_chat_room_item)
                viewHolder = ConversationListViewHolder.WithInitials.PrivateRoom(view)
            }
            ConvListItemType.PUBLIC_CHAT_ROOM.id -> {
                view = inflateForRecycler(parent, R.layout.conversation_list_chat_room_item)
                viewHolder = ConversationListViewHolder.WithInitials.PublicRoom(view)
            }
            else -> {
                Log.e(TAG, "Unexpected view type: $viewType")
                view = inflateForRecycler(parent, R.layout.avatar_name_list_item)
                viewHolder = ConversationListViewHolder.WithAvatars.IM(view)
            }
        }
        // viewHolder.item is read when the click happens, so a recycled holder reports the item it
        // was most recently bound to.
        view.onClick {
            onItemClicked(viewHolder.item)
            // The full rebind lets setSelection clear the highlight on the old row and set it on
            // the new one.
            if (AndroidUtils.Screen.isTablet(view.context)) {
                adapterState.selectedItem = viewHolder.item.getConversationId()
                notifyDataSetChanged()
            }
        }
        view.onLongClick { onItemLongClicked(view, viewHolder.item) }
        return viewHolder
    }

    /**
     * Positions out of range bind nothing. item is assigned before the setters, which take no item
     * argument.
     */
    override fun onBindViewHolder(viewHolder: ConversationListViewHolder, position: Int) {
        getItemAtOrNull(position)?.let {
            viewHolder.item = it
            viewHolder.setSelection(adapterState.selectedItem, branding)
            viewHolder.setUnreadFlag()
            viewHolder.setLastMessageContent()
            viewHolder.setTitle()
            viewHolder.setMentioned()
            viewHolder.setAvailability()

            // Only room holders get the search query for highlighting. Avatar holders get an
            // avatar, a presence icon and a date instead.
            when (viewHolder) {
                is ConversationListViewHolder.WithAvatars -> {
                    viewHolder.loadAvatar()
                    viewHolder.setPresenceIcon()
                    viewHolder.setLastMessageDate()
                }
                is ConversationListViewHolder.WithInitials -> {
                    viewHolder.setInitials()
                    viewHolder.markSearchResult(mContactsSearchQueryColorizer, data.searchQuery)
                }
            }
        }
    }

    /**
     * These ids are the RecyclerView view types, so they must stay distinct, because holders are
     * pooled and reused by type.
     */
    private enum class ConvListItemType(val id: Int) {
        IM(0),
        SMS(1),
        GROUP_CHAT(2),
        PUBLIC_CHAT_ROOM(3),
        PRIVATE_CHAT_ROOM(4)
    }

    /**
     * Held by reference with the caller, so a selectedItem change made by a click is visible
     * outside the adapter.
     */
    class AdapterState(
        var selectedItem: ConversationId?
    )

    /**
     * searchQuery is read only when binding room rows.
     */
    class Data(
        val items: List<ConversationListItemData>,
        val searchQuery: String
    )

}
