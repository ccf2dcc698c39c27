/*
 * A full-screen dialog lists the boolean settings whose names start with "feature", plus
 * VideoShowFps. Each row shows the setting's state and a button that toggles it. Row clicks go
 * back to the dialog's onClick, which writes the flipped value to settings and rebinds every row.
 * The adapter reads the current values during each bind. The side indexer is built from the same
 * sorted item list.
 */
package com.lanvino.common.debugging

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.core.types.SettingType
import com.lanvino.common.customelements.IndexLettersAZ
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.Utils

internal class FeatureSwitcherDialog(context: Context): AppCompatDialog(context) {
    init {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        setTitle(R.string.dev_features_title)
    }

    /**
     * The getter runs on every access, so the instance BriaGraph holds at that moment is used.
     */
    private val settings get() = BriaGraph.settings

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = View.inflate(context, R.layout.dev_features, null)
        setContentView(view)

        recyclerView = view.findViewById(R.id.dev_features_recycler)
        adapter = Adapter(getFeatures(), settings, ::onClick)
        recyclerView.adapter = adapter

        // Indexer
        val az = view.findViewById<IndexLettersAZ>(R.id.dev_features_indexer)
        // The layout manager comes from the inflated layout, and this cast throws if it is not a
        // LinearLayoutManager.
        az.setRecyclerLayoutManager(recyclerView.layoutManager as LinearLayoutManager)
        // getFeatures() always gives the same sorted list, so the indexer's entries match the
        // adapter's positions.
        az.updateClusters(getFeatures()) { name }
    }

    override fun show() {
        super.show()
        // -1 is MATCH_PARENT for width and height. It is applied after super.show(), once the
        // window is shown.
        window!!.setLayout(-1, -1)
    }

    private fun getFeatures(): List<Item> {
        // The prefix check ignores case, so both FeatureX and featureX qualify.
        val features = ESetting.values().filter { it.name.startsWith("feature", ignoreCase = true) }
        val booleans = features.filter { it.type == SettingType.Boolean() }
        // VideoShowFps is added outside the prefix filter. Sorting by enum name sets the order of
        // both the rows and the indexer.
        val sorted = (booleans + ESetting.VideoShowFps).sortedBy { it.name }
        // Only the capitalized "Feature" is removed, so FeatureDarkMode becomes DarkMode, while
        // VideoShowFps stays unchanged.
        return sorted.map { Item(it.name.replace("Feature", ""), it) }
    }

    private fun onClick(setting: ESetting) {
        val bool = settings.getBool(setting)
        settings.set(setting, !bool)
        // Every row is redrawn because rows take their state from settings at bind time and keep
        // no copy of it.
        adapter.notifyDataSetChanged()
    }

    internal class Adapter(
        val items: List<Item>,
        private val settings: ISettingsReader<ESetting>,
        private val onClick: (ESetting) -> Unit
    ) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = inflateForRecycler(parent, R.layout.dev_feature_item)
            val holder = ViewHolder(view)

            // The listener is set once per holder and reads holder.item when clicked, so a
            // recycled holder toggles the item it was last bound to.
            holder.button.onClick { onClick.invoke(holder.item!!.setting) }

            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.item = item
            val bool = settings.getBool(item.setting)

            holder.label.text = Utils.Text.splitCamelCase(item.name)
            // Green shows enabled and translucent orange shows disabled. The Long ARGB literal is
            // converted to a color Int.
            holder.label.setTextColor((if (bool) 0xFF388E3C else 0x88E65100)
                .toInt())
            holder.button.setText(if (bool) R.string.dev_feature_disable else R.string.dev_feature_enable)
        }

        internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val label: TextView = itemView.findViewById(R.id.dev_feature_item_label)
            val button: TextView = itemView.findViewById(R.id.dev_feature_item_button)
            lateinit var item: Item
        }
    }

    internal class Item(val name: String, val setting: ESetting)
}
