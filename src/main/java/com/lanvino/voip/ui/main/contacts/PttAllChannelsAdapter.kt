/*
 * A RecyclerView adapter that lists every push-to-talk channel from PttChannels and sends taps,
 * star taps and long presses back to it. onStart subscribes to the all-channels stream on the main
 * thread, and each emission replaces the list and redraws every row. The subscription goes into
 * the caller's CompositeDisposable, so the caller decides when it ends. Click listeners are
 * attached once per view holder and read the holder's pttChannel at click time, which bind keeps
 * current. Taps on disabled channels show a toast instead of acting, and a long press opens a
 * popup whose items depend on the channel's enabled and default state.
 */
package com.lanvino.voip.ui.main.contacts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.pushtotalk.PttChannel
import com.lanvino.common.pushtotalk.PttChannels
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class PttAllChannelsAdapter(
    private val showPopupMenu: (PopupMenu) -> Unit,
    private val openUIForChannel: (PttChannel) -> Unit,
    private val toast: (String) -> Unit,
    private val pttChannels: PttChannels,
) : RecyclerView.Adapter<PttAllChannelsAdapter.ViewHolder>() {
    private val TAG = "PttAllChannelsAdapter"
    /**
     * Starts empty, so getItemCount is 0 until the first emission arrives after onStart.
     */
    private var allChannelList: List<PttChannel> = listOf()

    /**
     * Each call adds another subscription to startStopDisposables, so rows only appear after this
     * has run and its stream has emitted.
     */
    fun onStart(startStopDisposables: CompositeDisposable) {
        pttChannels.getAllChannelsObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                allChannelList = it
                // The whole list is swapped without diffing, so every visible row rebinds on each
                // emission.
                notifyDataSetChanged()
            }, {
                // After an error the Rx stream terminates, so the list keeps its last contents
                // until onStart is called again.
                CrashInDebug.with(TAG, it)
            })
            .addTo(startStopDisposables)
    }

    //region Recycler boilerplate
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.ptt_channels_all_channel_item)
        val viewHolder = ViewHolder(view)

        // Listeners are set here once rather than in bind, and each looks up viewHolder.pttChannel
        // when it fires, so it acts on the channel the recycled holder currently shows.
        viewHolder.pinStar.onClick {
            togglePinned(viewHolder.pinStar.context, viewHolder.pttChannel)
        }

        view.onClick {
            handleClick(view.context, viewHolder.pttChannel)
        }

        view.onLongClick {
            // The popup is anchored to the channel id text view.
            handleLongClick(viewHolder.textViewId, viewHolder.pttChannel)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(allChannelList[position])
    }

    private fun handleLongClick(view: View, pttChannel: PttChannel): Boolean {
        val popup = PopupMenu(view.context, view)
        popup.inflate(R.menu.ptt_all_channel_menu)

        popup.menu.let {
            val enableChannelMenuItem = it.findItem(R.id.ptt_enable_channel)
            val disableChannelMenuItem = it.findItem(R.id.ptt_disable_channel)
            val setDefaultChannelMenuItem = it.findItem(R.id.ptt_set_default)
            val removeDefaultChannelMenuItem = it.findItem(R.id.ptt_remove_default_channel)

            // For example, if channel A is enabled and the default is B, "set default" is shown
            // and "remove default" is hidden; if A is the default, the reverse. When there is no
            // default, the null name differs from A's name, so "set default" is shown. For a
            // disabled channel both default items are hidden.
            setDefaultChannelMenuItem.isVisible =
                pttChannel.enabled && pttChannel.name != pttChannels.getDefaultChannel()?.name
            removeDefaultChannelMenuItem.isVisible =
                pttChannel.enabled && !setDefaultChannelMenuItem.isVisible
            enableChannelMenuItem.isVisible = !pttChannel.enabled
            disableChannelMenuItem.isVisible = pttChannel.enabled
        }

        popup.onMenuItemClickWithCatch { menuItem ->
            when (menuItem.itemId) {
                R.id.ptt_set_default -> {
                    setDefaultChannelTo(view.context, pttChannel)
                }
                R.id.ptt_remove_default_channel -> {
                    removeDefaultChannel()
                }
                // Only one of these two items is visible for a given channel, and both toggle its
                // enabled state.
                R.id.ptt_enable_channel,
                R.id.ptt_disable_channel -> {
                    toggleChannelEnabled(pttChannel)
                }
            }
        }

        showPopupMenu(popup)
        // Returns true to report the long press as handled.
        return true
    }

    private fun removeDefaultChannel() {
        pttChannels.removeDefaultChannel()
    }

    private fun toggleChannelEnabled(pttChannel: PttChannel) {
        pttChannels.toggleEnabledState(pttChannel)
    }

    private fun handleClick(context: Context, pttChannel: PttChannel) {
        // Uses the enabled flag from the last bound snapshot, not a fresh lookup.
        if (!pttChannel.enabled) {
            toast(context.getString(R.string.tPttChannelIsDisabled))
            Log.d(TAG, "Tapped on disabled channel.")
            return
        }
        openUIForChannel(pttChannel)
    }

    private fun togglePinned(context: Context, pttChannel: PttChannel) {
        if (!pttChannel.enabled) {
            toast(context.getString(R.string.tPttChannelIsDisabled))
            Log.d(TAG, "Tapped on disabled channel.")
            return
        }
        // The new pinned state reaches the UI only when the observable emits and bind redraws the
        // star.
        pttChannels.togglePinnedState(pttChannel)
    }

    override fun getItemCount(): Int {
        return allChannelList.size
    }

    private fun setDefaultChannelTo(context: Context, pttChannel: PttChannel) {
        // The toast confirming the new default is shown right after this call, without checking
        // its outcome.
        pttChannels.setDefaultChannel(pttChannel)
        toast(
            context.getString(
                R.string.tPttDefaultChannelSetToX,
                pttChannel.name
            )
        )
    }

    /**
     * Looks up the row's views once and keeps them in fields for reuse across binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var pttChannel: PttChannel

        val textViewId: TextView = itemView.findViewById(R.id.ptt_channel_id)
        val textViewLabel: TextView


        val pinStar: ImageView

        //endregion

        fun bind(channel: PttChannel) {
            // Stored so that the listeners set in onCreateViewHolder act on this channel.
            pttChannel = channel

            // bind channel background and channel Id, and update label color
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (channel.enabled) {
                        R.color.ptt_channel_grid_background
                    } else {
                        R.color.ptt_tile_background_disabled
                    },
                )
            )
            textViewId.text = channel.name

            // channel Id text color
            textViewId.setTextColor(
                ContextCompat.getColor(
                    textViewId.context,
                    if (channel.enabled) {
                        R.color.ptt_channel_text_light
                    } else {
                        R.color.ptt_channel_grid_text_disabled
                    },
                )
            )

            // for disabled channels always show disabled star icon
            pinStar.setImageResource(
                if (channel.enabled) {
                    if (channel.pinned) {
                        R.drawable.ic_ptt_pin_star
                    } else {
                        R.drawable.ic_ptt_pin_star_border
                    }
                } else {
                    // Disabled channels get this icon whether or not they are pinned.
                    R.drawable.ic_ptt_pin_star_disabled
                }
            )

            textViewLabel.setTextColor(
                ContextCompat.getColor(
                    textViewLabel.context,
                    if (!channel.enabled) {
                        R.color.ptt_channel_grid_text_disabled
                    } else {
                        R.color.ptt_channel_text_light
                    }
                )
            )
        }

        /**
         * Runs after textViewId's initializer because Kotlin runs property initializers and init
         * blocks in declaration order.
         */
        init {
            textViewLabel = itemView.findViewById(R.id.ptt_channel_label)
            pinStar = itemView.findViewById(R.id.ptt_channel_pin_star)
        }
    }
}
