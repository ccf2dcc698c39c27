/*
 * Shows the latest call types of a grouped call-log entry as a row of small icons. Each public
 * setIcons overload keeps the first ICONS_MAX_COUNT items of its group, turns each item's call
 * type into a drawable resource id, and passes that list to the private setIcons. The private
 * setIcons rebuilds the children from scratch. Each icon gets a position-based id from
 * CallLogViewHolder.getIconId and its resource id as a tag.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.customuielements

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.holders.CallLogViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.util.getCallTypeIconResId

class LatestCallsIconsView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    companion object {
        /**
         * Matches the four ids CallLogViewHolder.getIconId knows. A fifth icon would get id -1.
         */
        private const val ICONS_MAX_COUNT = 4
    }

    fun setIcons(model: ConfGroupItem) =
        setIcons(model.items.take(ICONS_MAX_COUNT).map { getCallTypeIconResId(it.callType) })


    fun setIcons(model: SipGroupItem) =
        setIcons(model.items.take(ICONS_MAX_COUNT).map { getCallTypeIconResId(it.callType) })


    fun setIcons(model: PttGroupItem) =
        setIcons(model.items.take(ICONS_MAX_COUNT).map { it.getCallTypeIconResId() })


    private fun setIcons(icos: List<Int>) {

        // Clears icons left by a previous bind, so a recycled row doesn't append to old ones.
        removeAllViews()

        icos.forEachIndexed { index, icRes ->
            ImageView(context).apply {
                setImageResource(icRes)
                // ImageView does not expose the resource it was given, so the id is kept in the
                // tag to be read back.
                tag = icRes
                // getIconId is 1-based, so list index 0 maps to callTypeIcon1.
                id = CallLogViewHolder.getIconId(index + 1)
                addView(this)

                // Must come after addView, which fills in LinearLayout.LayoutParams. Before that
                // the params are null and the cast would throw.
                val layoutParams = getLayoutParams() as LinearLayout.LayoutParams
                // Only the end margin is set, so icons are spaced apart with no extra gap at the
                // start.
                layoutParams.setMargins(
                    0,
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.spacing_micro),
                    0
                )
            }
        }

        invalidate()
    }

}
