/*
 * RecyclerView adapter that shows a flat, mixed list of call log rows. Each item's itemType
 * selects the holder class and layout, and the constructor's handlers, bind notifiers and context
 * menu listeners are passed to the holders that take them. setItems replaces the data,
 * onCreateViewHolder builds a holder for a type, and onBindViewHolder hands the item at a position
 * to that holder's bind.
 */
package com.lanvino.voip.ui.main.calllog.callloglist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.ConfGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.PttGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.SipGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup.ContentRecordViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup.ContentViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup.PttContentViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

/**
 * Every handler and listener defaults to null, so a screen passes only the callbacks its row types
 * use. The holders receive whatever value was given here.
 */
class CallLogListAdapter(
    private val settings: Settings,
    private val accounts: IAccounts,
    private val groupClickHandler: SipGroupViewHolder.ClickHandler? = null,
    private val recordItemClickHandler: ContentRecordViewHolder.ClickHandler? = null,
    private val confGroupHandler: ConfGroupViewHolder.ClickHandler? = null,
    private val pttGroupHandler: PttGroupViewHolder.ClickHandler? = null,
    private val binderNotifier: SipGroupViewHolder.OnViewHolderBind? = null,
    private val pttBinder: PttGroupViewHolder.OnViewHolderBind? = null,
    private val sipGroupMenuBuilder: ExtendedOnCreateContextMenuListener? = null,
    private val confMenuListener : ExtendedOnCreateContextMenuListener? = null,
    private val pttMenuListener : ExtendedOnCreateContextMenuListener? = null
) : RecyclerView.Adapter<CallLogViewHolder<CallLogItemBase>>() {

    /**
     * The adapter owns this list; it is filled only by setItems.
     */
    private val items = mutableListOf<CallLogItemBase>()


    /**
     * The elements are copied into the adapter's own list, so later changes to newItems do not
     * show up here. No observer is notified, so the caller must dispatch change notifications
     * afterwards.
     */
    fun setItems(newItems: List<CallLogItemBase>) {
        this.items.clear()
        this.items.addAll(newItems)
    }

    /**
     * Returns null when the list is empty.
     */
    fun getFirstItem(): CallLogItemBase? = items.firstOrNull()

    /**
     * The item's itemType must be one of the values handled in onCreateViewHolder. Any other value
     * throws when the holder is created.
     */
    override fun getItemViewType(position: Int): Int = items[position].itemType

    // View types: 0 SIP group, 1 conference group, 2 PTT group, 3 SIP content, 4 PTT content, 5 content record
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder<CallLogItemBase> =
        when (viewType) {
            // Each branch casts its concrete holder to CallLogViewHolder<CallLogItemBase>. This
            // works only because the item at that position carries the matching itemType.
            0 ->
                SipGroupViewHolder(
                    inflate(parent, R.layout.calllog_list_item_group),
                    accounts,
                    settings,
                    groupClickHandler,
                    binderNotifier,
                    sipGroupMenuBuilder) as CallLogViewHolder<CallLogItemBase>
            1 ->
                ConfGroupViewHolder(
                    inflate(parent, R.layout.calllog_list_item_conf_group),
                    confGroupHandler,
                    confMenuListener) as CallLogViewHolder<CallLogItemBase>
            2 ->
                PttGroupViewHolder(
                    inflate(parent, R.layout.call_log_list_item_ptt_group),
                    pttGroupHandler,
                    pttBinder,
                    pttMenuListener) as CallLogViewHolder<CallLogItemBase>
            // SIP content and PTT content rows share one layout but bind through different
            // holders.
            3 ->
                ContentViewHolder(
                    inflate(parent, R.layout.calllog_list_item_content)) as CallLogViewHolder<CallLogItemBase>
            4 ->
                PttContentViewHolder(
                    inflate(parent, R.layout.calllog_list_item_content)) as CallLogViewHolder<CallLogItemBase>
            5 ->
                ContentRecordViewHolder(
                    inflate(parent, R.layout.calllog_list_item_content_record),
                    recordItemClickHandler) as CallLogViewHolder<CallLogItemBase>
            else -> throw IllegalArgumentException("Unhandled type: $viewType")
        }

    override fun getItemCount(): Int = items.count()

    /**
     * Binding is delegated entirely to the holder chosen for the item's type.
     */
    override fun onBindViewHolder(holder: CallLogViewHolder<CallLogItemBase>, position: Int) =
        holder.bind(items[position])


    /**
     * attachToRoot is false because RecyclerView attaches the view itself. Passing the parent
     * still gives the inflated root its layout params.
     */
    private fun inflate(parent: ViewGroup, @LayoutRes resourceId: Int) : View =
        LayoutInflater.from(parent.context).inflate(resourceId, parent, false)

}
