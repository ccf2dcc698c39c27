/*
 * A PagerAdapter that inflates each page from its layout resource when the pager asks for it and
 * removes the page when the pager releases it.
 */
package com.lanvino.voip.ui.wizard.misc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages through fixed layouts, one page per layout resource; subclasses may adjust each page
 * after it is inflated.
 */
open class StaticLayoutsPagerAdapter(
    private val context: Context,
    @LayoutRes private val layouts: List<Int>
) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // The page is inflated without attaching, so it gets layout params from the pager, and is
        // then added by hand. Its root must be a ViewGroup or the cast throws.
        val layout = LayoutInflater.from(context).inflate(layouts[position], collection, false) as ViewGroup
        collection.addView(layout)
        return layout
    }

    override fun getCount(): Int = layouts.size

    /**
     * The object handed to the pager is the page view itself, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}
