/*
 * Shows the colour settings as a RecyclerView list. setData replaces the items, for example those
 * from ColorPickerPresenter.getData, and redraws every row. Each row shows the item's name and a
 * round swatch of its colour. A tap calls onItemClick with the item the row shows at that moment.
 */
package com.lanvino.voip.ui.main.settings.colorpicker

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.ColorPickerListItemBinding
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding

/**
 * One row per colour setting: a swatch of its colour and its name; a tap hands the item over.
 */
class ColorPickerListAdapter(
    private val onItemClick: (ColorPickerPresenter.Item) -> Unit,
    private val branding: Branding
) : RecyclerView.Adapter<ColorPickerListAdapter.ViewHolder>() {

    private var data: List<ColorPickerPresenter.Item> = emptyList()

    fun setData(items: List<ColorPickerPresenter.Item>) {
        data = items
        // The whole list is redrawn, because no per-item difference is worked out.
        notifyDataSetChanged()
    }

    class ViewHolder(val binding: ColorPickerListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Assigned on every bind, before the click handler from onCreateViewHolder can read it.
         */
        lateinit var item: ColorPickerPresenter.Item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ColorPickerListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // The listener reads holder.item at tap time, so a recycled row reports the item it now
        // shows, not the one it was created for.
        holder.binding.root.onClick { onItemClick(holder.item) }
        branding.rippleOnTouchBounded(holder.binding.root, ESetting.ColorSelection)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.item = item
        holder.binding.colorPickerListItemName.text = item.name
        // 32 dp converted to pixels; at density 2.0, for example, that is 64 px.
        val size = (32 * holder.itemView.resources.displayMetrics.density).toInt()
        holder.binding.colorPickerListItemColor.setImageDrawable(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item.color)
            // A grey ring 2 pixels wide; the width is in raw pixels, not dp.
            setStroke(2, 0xFF808080.toInt())
            setSize(size, size)
        })
    }

    override fun getItemCount(): Int = data.size
}
