/*
 * Backs a list of settings whose rows show a name, a type and a value. It keeps the latest
 * AdapterData and replaces it on each emission of observableData once onStart has subscribed.
 * After each replacement all rows are redrawn and onNewData receives the new data. Taps report the
 * tapped row's adapter position to onClick.
 */
package com.lanvino.voip.ui.main.settings.developer.settings2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

private const val TAG = "SettingsViewerAdapter"

/**
 * data starts as the value passed in and is replaced on every emission; its items list sets both
 * the row count and what each row shows.
 */
class SettingsViewerAdapter(var data: SettingsViewerPresenter.AdapterData,
                            private val observableData: Observable<SettingsViewerPresenter.AdapterData>,
                            private val onClick: (position: Int) -> Unit,
                            private val onNewData: (SettingsViewerPresenter.AdapterData) -> Unit,
                            private val branding: Branding) : RecyclerView.Adapter<SettingsViewerAdapter.ViewHolder>() {

    override fun getItemCount() = data.items.size

    fun onStart(startStopDisposables: CompositeDisposable) {
        // The subscription is added to the caller's CompositeDisposable, so updates stop when the
        // caller clears it. Without a call to onStart, the list keeps showing the initial data.
        observableData.subscribeOnStart(startStopDisposables) {
            data = it
            // The whole list is redrawn, since the new data may differ from the old in length and
            // order.
            notifyDataSetChanged()
            onNewData(data)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.settings_viewer_list_item_name)
        val type: TextView = itemView.findViewById(R.id.settings_viewer_list_item_type)
        val value: TextView = itemView.findViewById(R.id.settings_viewer_list_item_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = inflateForRecycler(parent, R.layout.settings_viewer_list_item)
        val vh = ViewHolder(v)
        branding.rippleOnTouchBounded(v, ESetting.ColorSelection)
        v.onClick {
            // The position is read when the row is clicked, not when the holder is created,
            // because holders are reused for other rows. NO_POSITION means the row is being
            // removed or updated, and the click is dropped.
            val position = vh.adapterPosition
            if (position != RecyclerView.NO_POSITION) onClick(position)
        }
        return vh
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = data.items[position]
        viewHolder.name.text = item.name
        viewHolder.type.text = item.type
        viewHolder.value.text = item.value
    }
}
