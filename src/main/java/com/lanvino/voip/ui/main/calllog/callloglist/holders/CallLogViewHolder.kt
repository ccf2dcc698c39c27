/*
 * Base holder for call-log rows. Each subclass binds one model type T and shares a brand color for
 * highlighting. The companion maps 1-based icon positions to fixed view ids used by
 * LatestCallsIconsView.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

abstract class CallLogViewHolder<T : CallLogItemBase> (itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Read and decoded once, when the holder is constructed. A later change to the setting reaches
     * only newly created holders.
     */
    protected val brandColor = Coloring.decodeColor(
            BriaGraph.settings.getStr(ESetting.ColorBrandDefault))

    abstract fun bind(model: T)

    companion object {
        // Positions 1 to 4 map to ids. Any other value, including 0, yields -1, the same value as
        // View.NO_ID.
        internal fun getIconId(index: Int) = when (index) {
            1 -> R.id.callTypeIcon1
            2 -> R.id.callTypeIcon2
            3 -> R.id.callTypeIcon3
            4 -> R.id.callTypeIcon4
            else -> -1
        }
    }

}
