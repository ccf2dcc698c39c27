/*
 * Binds a list of AboutText entries to rows of a RecyclerView. setData swaps in a whole list and
 * redraws every row. onCreateViewHolder sets each view's text color and click handler once.
 * onBindViewHolder restyles the row on every bind, so a recycled view never keeps styling from its
 * earlier item.
 */
package com.lanvino.voip.ui.main.settings.about

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.voip.R

class AboutListAdapter(private val onItemClick: (AboutText) -> Unit,
                       private val textColor: Int) : RecyclerView.Adapter<AboutListAdapter.ViewHolder>() {

	private var data: List<AboutText> = listOf() // empty immutable list

    class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

		val textView: TextView = itemView.findViewById(R.id.about_item_id)
        // Set on every bind; the click handler reads it at click time, so a recycled row reports
        // the item it currently shows.
        lateinit var item : AboutText
    }

	@SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<AboutText>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.about_text_item)
        
        val vh = ViewHolder(view)

        // Registered once per view; vh.item is read when the click happens, not captured here.
        view.onClick {
            onItemClick(vh.item)
        }

        vh.textView.setTextColor(textColor)

        return vh
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val aboutText : AboutText = data[position]
        viewHolder.item = aboutText

        // The first row is styled as a heading: bold with text_size_crazy, the rest normal with
        // text_size_ultra. Both branches set both values, so recycled views are reset.
        if(position == 0) {
            viewHolder.textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView.context.resources.getDimension(R.dimen.text_size_crazy))
        } else {
            viewHolder.textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.textView.context.resources.getDimension(R.dimen.text_size_ultra))
        }

        // A null spanned means plain text on a disabled view; any non-null spanned is shown
        // instead of text and enables the view.
        if(aboutText.spanned == null) {
            viewHolder.textView.text = aboutText.text
            viewHolder.textView.isEnabled = false
        } else {
            viewHolder.textView.isEnabled = true
            viewHolder.textView.text = aboutText.spanned
        }

        if(aboutText.alignStart) {
            viewHolder.textView.gravity = Gravity.START
        } else {
            viewHolder.textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        }
    }
}
