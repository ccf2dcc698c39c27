/*
 * Shows GalleryListData items in a RecyclerView and picks a layout from each item's type.
 * Selection state lives in GalleryListDataProvider. setData replaces every row at once. Each bind
 * loads the thumbnail through the shared Glide request, draws the selected or unselected look and
 * wires the click callbacks. toggleSelectionByIndex updates the provider and then redraws only the
 * changed row, which makes bind read the new selection state.
 */
package com.lanvino.common.controller.im.dataprovider

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.R
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.bumptech.glide.RequestBuilder

class GalleryListAdapter(
    val dataProvider: GalleryListDataProvider,
    val glide: RequestBuilder<Bitmap>,
    private val onItemClicked: (GalleryListData, index: Int) -> Unit,
    private val onItemLongClicked: (index: Int) -> Unit
) :
    RecyclerView.Adapter<GalleryListAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the rows, changed only through setData.
     */
    private var galleryList = mutableListOf<GalleryListData>()

    /**
     * The item's type value becomes the view type handed to onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = galleryList[position].type

    /**
     * The update's elements are copied into galleryList, so later changes to the caller's list do
     * not reach the adapter until setData is called again. Every row is redrawn, with no diffing.
     */
    fun setData(update: List<GalleryListData>) {
        galleryList.clear()
        galleryList.addAll(update)
        notifyDataSetChanged()
    }

    /**
     * The callbacks are passed in on every bind rather than stored in the holder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        galleryList[position].run {
            holder.bind(this, glide, dataProvider, onItemClicked, onItemLongClicked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            inflateForRecycler(
                // view type 1 uses the image layout, every other type the album layout
                parent, if (viewType == 1) {
                    R.layout.gallery_list_image_item
                } else {
                    R.layout.gallery_list_album_item
                }
            )
        )
    }

    override fun getItemCount(): Int = galleryList.size

    /**
     * Views are looked up once per holder. Both layouts must contain all five ids, because a null
     * from findViewById fails the non-null property assignment.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.gallery_list_item_image)
        val selected: ImageView = itemView.findViewById(R.id.gallery_list_item_selected)
        val title: TextView = itemView.findViewById(R.id.gallery_list_item_title)
        val count: TextView = itemView.findViewById(R.id.gallery_list_item_count)
        val container: LinearLayout = itemView.findViewById(R.id.gallery_list_item_container)

        /**
         * The check icon's drawable is tinted white once per holder. In the selected case bind
         * also sets a white SRC_ATOP filter on the view.
         */
        init {
            selected.drawable?.colorFilter =
                PorterDuffColorFilter(
                    itemView.context.getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY
                )
        }

        fun bind(
            listData: GalleryListData,
            glide: RequestBuilder<Bitmap>,
            provider: GalleryListDataProvider,
            onItemClicked: (GalleryListData, index: Int) -> Unit,
            onItemLongClicked: (index: Int) -> Unit
        ) {
            // thumbnail(0.4f) has Glide show the same image at 40% size while the full-size load
            // finishes.
            glide.load(listData.uri)
                .thumbnail(0.4f)
                .into(image)

            // type 0 items carry a title and an item count
            if (listData.type == 0) {
                title.text = listData.name
                count.text = listData.count.toString()
            }

            // Each branch below sets the filter, icon visibility and margins, because recycled
            // holders would otherwise keep the previous item's look. Selected items get
            // spacing_small margins and the others spacing_nano.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (provider.isSelected(listData)) {
                image.setColorFilter(Color.argb(150, 200, 200, 200))
                selected.visibility = View.VISIBLE
                selected.setColorFilter(
                    itemView.context.getColor(R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
                itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_small).apply {
                    params.setMargins(this, this, this, this)
                }
            } else {
                image.colorFilter = null
                selected.visibility = View.GONE
                itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_nano).apply {
                    params.setMargins(this, this, this, this)
                }
            }
            container.layoutParams = params

            // adapterPosition is read when the click happens, not at bind time, so it follows rows
            // that moved after binding.
            itemView.onClick {
                onItemClicked.invoke(listData, adapterPosition)
            }
            itemView.onLongClick { onItemLongClicked.invoke(adapterPosition) }
        }
    }

    /**
     * index must be a valid position in galleryList. Only that row is redrawn, and its rebind
     * calls isSelected again to pick up the new state.
     */
    fun toggleSelectionByIndex(index: Int) {
        val data = galleryList[index]
        dataProvider.toggleSelection(data)
        notifyItemChanged(index)
    }
}
