/*
 * Shows account template rows in a RecyclerView and picks one of three row layouts for each item
 * from its data subtype. getItemViewType maps each item to a layout resource id.
 * onCreateViewHolder inflates that same id and builds the matching holder, and onBindViewHolder
 * fills the holder from the item at that position. Template rows get their click handler once, at
 * creation. The handler reports whichever template the holder last bound, so a holder must be
 * bound before it can be clicked.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.getGlideSafe
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

/**
 * Items are read by position straight from dataProvider, so the list must match what RecyclerView
 * was last told about its contents.
 */
class AccountTemplateListAdapter(
        private val dataProvider: List<AccountTemplateListItemData>,
        private val onTemplateClicked: (item: AccountTemplateListItemData.Template) -> Unit,
        private val branding: Branding
) : RecyclerView.Adapter<AccountTemplateListAdapter.ViewHolder>() {
    override fun getItemCount() = dataProvider.size

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): ViewHolder {
        // The view type is itself a layout resource id, so it can be passed straight to the
        // inflater.
        val view = inflateForRecycler(parent, viewType)
        return when (viewType) {
            R.layout.account_template_header_p -> ViewHolder.Header(view, branding)
            R.layout.account_template_item_p -> {
                val template = ViewHolder.Template(view)
                // The listener reads template.template when the click happens rather than
                // capturing an item. It therefore follows the holder as RecyclerView rebinds it to
                // other positions.
                view.onClick { onTemplateClicked(template.template) }
                branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
                template
            }

            R.layout.account_template_item_info -> ViewHolder.Info(view)
            else -> throw RuntimeException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(
            viewHolder: ViewHolder, position: Int
    ) {
        val data = dataProvider[position]
        when (viewHolder) {
            is ViewHolder.Header -> {
                // Both header kinds share one holder. The bind overload is chosen by the item's
                // runtime type, and an item of any other type leaves the row as it was.
                if (data is AccountTemplateListItemData.Header) viewHolder.bind(data)
                else if (data is AccountTemplateListItemData.HeaderWithProgress) viewHolder.bind(data)
            }

            is ViewHolder.Template -> viewHolder.bind(data as AccountTemplateListItemData.Template)
            is ViewHolder.Info -> viewHolder.bind(data as AccountTemplateListItemData.Info)
        }
    }

    /**
     * Header and HeaderWithProgress map to the same layout, which is why onBindViewHolder must
     * tell them apart again.
     */
    override fun getItemViewType(position: Int): Int = when (val data = dataProvider[position]) {
        is AccountTemplateListItemData.Header, is AccountTemplateListItemData.HeaderWithProgress -> R.layout.account_template_header_p
        is AccountTemplateListItemData.Template -> R.layout.account_template_item_p
        is AccountTemplateListItemData.Info -> R.layout.account_template_item_info
        else -> throw RuntimeException(data.toString())
    }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class Header(itemView: View, branding: Branding) : ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.account_template_header_title)
            val progressBar: ProgressBar = itemView.findViewById(R.id.account_template_header_progress)

            init {
                // The tint is applied once per holder, in init, and holders are then reused across
                // many binds.
                branding.colorProgressBar(progressBar, ESetting.ColorBrandTint)
            }

            fun bind(item: AccountTemplateListItemData.Header) {
                title.text = item.text
                // The spinner is hidden explicitly because a recycled holder may still show it
                // from a HeaderWithProgress it bound earlier.
                progressBar.setVisible(false)
            }

            fun bind(item: AccountTemplateListItemData.HeaderWithProgress) {
                title.text = item.text
                progressBar.setVisible(item.showProgressIndicator)
            }
        }

        class Template(itemView: View) : ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.account_template_item_icon)
            val name: TextView = itemView.findViewById(R.id.account_template_item_name)
            lateinit var template: AccountTemplateListItemData.Template

            fun bind(template: AccountTemplateListItemData.Template) {
                // This must be set before any click, because the listener from onCreateViewHolder
                // reads this lateinit property.
                this.template = template
                val glideSafe = icon.getGlideSafe()
                // Built-in template icons are bundled drawables; anything else is loaded as a URI
                when (template.iconUri) {
                    "account_template_generic" -> glideSafe.load(R.drawable.account_template_generic).into(icon)
                    "account_template_generic_xmpp" -> glideSafe.load(R.drawable.account_template_generic_xmpp).into(icon)
                    else -> glideSafe.load(template.iconUri).placeholder(R.drawable.account_template_loading).into(icon)
                }
                name.text = template.text
            }
        }

        class Info(itemView: View) : ViewHolder(itemView) {
            val text: TextView = itemView.findViewById(R.id.account_template_item_info_text)

            fun bind(info: AccountTemplateListItemData.Info) {
                text.text = info.text
            }
        }
    }
}
