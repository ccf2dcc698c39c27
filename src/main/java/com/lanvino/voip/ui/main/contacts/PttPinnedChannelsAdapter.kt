/*
 * Shows pinned push-to-talk channels as a row of square tiles. onStart subscribes to the channel
 * stream, keeps only pinned channels, and swaps in the new list on the main thread before
 * redrawing. The subscription is added to the caller's CompositeDisposable, so disposing that set
 * stops the updates. Tapping a tile opens the channel through openUIForChannel, and tapping its
 * star toggles the pinned state; a disabled channel shows a toast in both cases.
 */
package com.lanvino.voip.ui.main.contacts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.pushtotalk.PttChannel
import com.lanvino.common.pushtotalk.PttChannels
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class PttPinnedChannelsAdapter(private val openUIForChannel: (PttChannel) -> Unit,
                                private val toast: (String) -> Unit,
                               private val pttChannels: PttChannels
                              ) : RecyclerView.Adapter<PttPinnedChannelsAdapter.ViewHolder>() {

    private var list  = emptyList<PttChannel>()

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = inflateForRecycler(parent, R.layout.ptt_channels_pinned_channel_item)


        // set size for recycler items
        val widthPixels = AndroidUtils.convertDpsToPixels(parent.context, 80)
        // Fits 3.4 tiles across the parent, so a partial tile shows at the edge. If that is under
        // 80dp, it fits 2.4 instead. For example, at 3px per dp 80dp is 240px: a 680px parent
        // gives 200px, which is too small, so 283px is used.
        var itemSize = parent.width.toDouble() / 3.4
        if (itemSize < widthPixels) {
            itemSize = parent.width.toDouble() / 2.4
        }
        val padding = AndroidUtils.convertDpsToPixels(parent.context, 8)
        val itemSizeInt = itemSize.toInt()
        // Width and height are both itemSizeInt, so each tile is square.
        val layoutParams = ViewGroup.MarginLayoutParams(itemSizeInt, itemSizeInt)
        layoutParams.marginEnd = padding.toInt()

        rowView.layoutParams = layoutParams


        val viewHolder = ViewHolder(rowView)
        // The listeners are set once per holder and read pttChannel only when clicked, so a
        // recycled holder acts on the channel it shows now.
        viewHolder.pinStar.onClick {
            pinChannelClick(viewHolder.pinStar.context, viewHolder.pttChannel)
        }
        rowView.onClick {
            handleClick(viewHolder.pinStar.context, viewHolder.pttChannel)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    fun onStart(startStopDisposables: CompositeDisposable) {
        // The pinned filter runs before observeOn, so only the UI update runs on the main thread.
        pttChannels.getAllChannelsObservable()
                .map{it.filter { channel -> channel.pinned }}
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({pinned: List<PttChannel> ->
                    list = pinned
                    // The whole list is replaced on each emission, so every row is rebound.
                    notifyDataSetChanged()
                }, {err -> CrashInDebug.with(TAG, err)})
                .addTo(startStopDisposables)
    }

    private fun pinChannelClick(context: Context, pttChannel: PttChannel) {
        if (!pttChannel.enabled) {
            toast(context.getString(R.string.tPttChannelIsDisabled))
            Log.d(TAG, "Clicked on disabled channel.")
        }
        else {
            // No local change is made here; the row updates when the channel stream emits the new
            // pinned state. An unpinned channel then drops out of the list.
            pttChannels.togglePinnedState(pttChannel)
        }
    }

    private fun handleClick(context: Context, channel: PttChannel) {
        if (!channel.enabled) {
            toast(context.getString(R.string.tPttChannelIsDisabled))
            Log.d(TAG, "Clicked on disabled channel.")
        }
        else {
            openUIForChannel(channel)
        }
    }

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewId: TextView = itemView.findViewById(R.id.ptt_channel_id)
        val pinStar: ImageView = itemView.findViewById(R.id.ptt_channel_pin_star)

        /**
         * Set by bind and read by the click handlers created in onCreateViewHolder.
         */
        lateinit var pttChannel: PttChannel

        fun bind(channel: PttChannel) {
            pttChannel = channel
            textViewId.text = channel.name

            val colorResId = if (channel.enabled) R.color.ptt_channel_pinned_background else R.color.ptt_tile_background_disabled
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, colorResId))

            val textColorId = if (channel.enabled) R.color.ptt_channel_text_dark else R.color.ptt_channel_grid_text_disabled
            textViewId.setTextColor(ContextCompat.getColor(textViewId.context, textColorId))

            // Enabled channels get a filled star when pinned and an outlined star when not.
            // Disabled channels always get the disabled star, whatever their pinned state.
            val pinStarResId = when {
                channel.enabled -> if (channel.pinned) R.drawable.ic_ptt_pin_star else R.drawable.ic_ptt_pin_star_border
                else -> R.drawable.ic_ptt_pin_star_disabled
            }
            pinStar.setImageResource(pinStarResId)
        }
    }

    companion object {
        private const val TAG = "PttPinnedChannelsAdapter"
    }
}
