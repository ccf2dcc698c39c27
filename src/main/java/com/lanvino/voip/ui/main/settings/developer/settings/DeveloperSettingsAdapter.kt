/*
 * Shows each developer setting as a RecyclerView row and reports row taps to a callback.
 * onBindViewHolder stores the row's presenter Item on its ViewHolder. It then fills in the name,
 * value text, default text and checkbox according to whether the setting is Boolean.
 * itemHasChanged swaps in a new Item, matched by setting, and redraws only that row.
 */
package com.lanvino.voip.ui.main.settings.developer.settings

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.types.SettingType
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

/**
 * items is edited in place by itemHasChanged. onItemClick receives the Item bound to the tapped
 * row.
 */
class DeveloperSettingsAdapter(
    val items: MutableList<DeveloperSettingsPresenter.Item>,
    private val onItemClick: (item: DeveloperSettingsPresenter.Item) -> Unit,
    private val branding: Branding
) : RecyclerView.Adapter<DeveloperSettingsAdapter.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The click lambda reads item at tap time, so a recycled holder reports the Item most
        // recently assigned in onBindViewHolder.
        return ViewHolder(inflateForRecycler(parent, R.layout.developer_setting_item)).apply {
            branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
            itemView.onClick { onItemClick(item) }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.item = items[position]
        val isBooleanSetting = viewHolder.item.setting.type == SettingType.Boolean()

        viewHolder.nameTextView.text = viewHolder.item.settingName

        if (!isBooleanSetting) {
            // The trim removes every char up to space, control chars included, and serves only the
            // blank test. For "   " the row shows <EMPTY>; otherwise the untrimmed value is shown.
            val localCurrentValue = viewHolder.item.currentValue.trim { it <= ' ' }
            // The marker is escaped because the text is passed as HTML markup with <b> tags, where
            // raw angle brackets would be read as a tag.
            val quotedCurrentValue = if (localCurrentValue.isEmpty()) "&lt;EMPTY&gt;" else viewHolder.item.currentValue
            AndroidUtils.setHtml(viewHolder.currentValueTextView, "Value: <b>$quotedCurrentValue</b>")

            viewHolder.currentValueTextView.visibility = View.VISIBLE
        } else {
            viewHolder.currentValueTextView.visibility = View.GONE
        }

        val defaultValue = viewHolder.item.defaultValue
        // A null default hides the line. Boolean settings still show their default here, as ON or
        // OFF.
        if (defaultValue != null) {
            viewHolder.defaultValueTextView.visibility = View.VISIBLE

            val localDefaultValue = defaultValue.trim { it <= ' ' }
            val quotedDefaultValue =
                if (localDefaultValue.isEmpty()) "&lt;EMPTY&gt;" else defaultValue
            AndroidUtils.setHtml(viewHolder.defaultValueTextView, "Default value: <i>$quotedDefaultValue</i>")
        } else {
            viewHolder.defaultValueTextView.visibility = View.GONE
        }

        if (isBooleanSetting) {
            viewHolder.checkedStateView.visibility = View.VISIBLE
            if (viewHolder.item.currentBoolValue) {
                viewHolder.checkedStateView.setImageResource(R.drawable.checkbox_on)

                viewHolder.checkedStateView.imageTintList = ColorStateList.valueOf(Color.BLACK)
            } else {
                viewHolder.checkedStateView.setImageResource(R.drawable.checkbox_off)

                // Unchecked boxes take the brand tint color; checked boxes are tinted black.
                val brandTintColor = ActivityCompat
                    .getColor(viewHolder.checkedStateView.context, R.color.DefColorBrandTint)
                viewHolder.checkedStateView.imageTintList = ColorStateList.valueOf(brandTintColor)
            }
        } else {
            viewHolder.checkedStateView.visibility = View.GONE
        }
    }

    fun itemHasChanged(item: DeveloperSettingsPresenter.Item) {
        // Matching is by setting rather than by Item identity, because a freshly built Item
        // arrives. If no row has that setting, indexOfFirst returns -1 and the assignment throws.
        val index = items.indexOfFirst { it.setting == item.setting }
        items[index] = item
        notifyItemChanged(index)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.developer_setting_item_name)
        val currentValueTextView: TextView = itemView.findViewById(R.id.developer_setting_item_value)
        val defaultValueTextView: TextView = itemView.findViewById(R.id.developer_setting_item_default_value)
        val checkedStateView: ImageView = itemView.findViewById(R.id.developer_setting_item_checkbox)
        /**
         * Assigned on every bind. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var item: DeveloperSettingsPresenter.Item
    }
}
