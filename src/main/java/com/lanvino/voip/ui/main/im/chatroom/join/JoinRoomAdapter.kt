/*
 * Binds the presenter's stream of joinable rooms to rows. onStart must be given a disposable
 * container before any rows appear. Each emitted list replaces the items and redraws everything on
 * the main thread. Clicks toggle a room in the shared State sets and redraw only that row, and
 * binding reads those sets to show selection and expanded details.
 */
package com.lanvino.voip.ui.main.im.chatroom.join

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.databinding.JoinRoomItemBinding
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.coloring.Coloring
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * The server's rooms the user may join: a tap selects or deselects a room, the arrow shows its
 * description and topic. A room whose details were not fetched yet is asked for them when its
 * row is shown. The selection lives in [State], so it survives the screen.
 */
class JoinRoomAdapter(
    private val settings: Settings,
    private val getRoomInfo: (LocalRoomInfo) -> Unit,
    private val data: Observable<List<JoinRoomPresenter.Item>>,
    private val state: State
) : RecyclerView.Adapter<JoinRoomAdapter.ViewHolder>() {

    /**
     * Both sets are keyed by LocalRoomInfo, so membership depends on its equals and hashCode.
     * selectedItems keeps the order in which rooms were selected.
     */
    class State {
        val selectedItems: MutableSet<LocalRoomInfo> = LinkedHashSet()
        val expandedItems: MutableSet<LocalRoomInfo> = HashSet()
    }

    private var items: List<JoinRoomPresenter.Item> = emptyList()

    fun onStart(disposables: CompositeDisposable) {
        data.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                items = it
                // The whole list is redrawn because no diff between the old and new lists is
                // computed.
                notifyDataSetChanged()
            }, JoinRoomAdapterItemsErrorHandler)
            .addTo(disposables)
    }

    class ViewHolder(val binding: JoinRoomItemBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var item: JoinRoomPresenter.Item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(JoinRoomItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        holder.binding.root.onClick {
            val info = holder.item.localRoomInfo
            // remove returns false when the room was not selected, so this one line toggles the
            // selection. A selected room is removed, and an unselected one is added.
            if (!state.selectedItems.remove(info)) state.selectedItems.add(info)
            notifyItemChanged(holder.adapterPosition)
        }
        holder.binding.joinRoomItemMore.onClick {
            val info = holder.item.localRoomInfo
            if (!state.expandedItems.remove(info)) state.expandedItems.add(info)
            notifyItemChanged(holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val info = item.localRoomInfo
        holder.item = item
        // The request is made again every time the row is bound, until the room's hasInfo becomes
        // true.
        if (!info.hasInfo) getRoomInfo(info)
        with(holder.binding) {
            joinRoomItemName.text = item.roomName
            joinRoomItemCreated.text = item.createdText
            joinRoomItemCreated.setVisible(item.createdText.isNotEmpty())
            // Takes the first character after trimming and uppercases it. For example " lobby"
            // gives "L", and a blank name gives "".
            joinRoomItemInitials.text = info.name.trim().take(1).uppercase()
            joinRoomItemDescriptionValue.text = item.description
            joinRoomItemTopicValue.text = item.topic
            joinRoomItemMoreContainer.setVisible(info in state.expandedItems)
            joinRoomItemDescriptionLabel.setVisible(item.description.isNotEmpty())
            joinRoomItemDescriptionValue.setVisible(item.description.isNotEmpty())
            joinRoomItemTopicLabel.setVisible(item.topic.isNotEmpty())
            joinRoomItemTopicValue.setVisible(item.topic.isNotEmpty())
            val selected = info in state.selectedItems
            // Unselected rows get 0, which is fully transparent and clears any selection color
            // left on a recycled holder.
            root.setBackgroundColor(if (selected) Coloring.decodeColor(settings.getStr(ESetting.ColorSelection)) else 0)
            // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
            // shift on selection.
            joinRoomItemSquaredAvatar.visibility = if (selected) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun getItemCount(): Int = items.size
}
