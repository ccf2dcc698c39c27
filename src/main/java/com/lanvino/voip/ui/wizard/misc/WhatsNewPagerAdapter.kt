/*
 * Backs a ViewPager with one page per WhatsNewInfo entry. Each page comes from its own inflated
 * title, description and logo layout. The inflated view is also the key object handed back to the
 * pager, so isViewFromObject and destroyItem work on that same view. Text colours contrast with
 * the what's-new background colour.
 */
package com.lanvino.voip.ui.wizard.misc

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.wizard.WhatsNewInfo

class WhatsNewPagerAdapter(
    private val mContext: Context,
    private val mListDataProvider: List<WhatsNewInfo>
) : PagerAdapter() {

    /**
     * These fields hold only the views of the page instantiated last, because each instantiateItem
     * call overwrites them.
     */
    private lateinit var mTitle: TextView
    private lateinit var mDesc: TextView
    private lateinit var mLogo: ImageView

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)

        // Inflating with attachToRoot false keeps the layout params from collection, and the page
        // is added by hand further down.
        val layout: ViewGroup = inflater.inflate(
            R.layout.whats_new_content, collection, false
        ) as ViewGroup

        mTitle = layout.findViewById(R.id.whats_new_title)
        mDesc = layout.findViewById(R.id.whats_new_info)
        mLogo = layout.findViewById(R.id.whats_new_logo)

        mTitle.text = mListDataProvider[position].title

        // Link entries get a movement method so tapped links open, and their info is rendered as
        // HTML, not plain text.
        if (mListDataProvider[position].isHaveHyperLinkContent) {
            mDesc.movementMethod = LinkMovementMethod.getInstance()
            AndroidUtils.setHtml(mDesc, mListDataProvider[position].info)
        } else {
            mDesc.text = mListDataProvider[position].info
        }

        mLogo.setImageDrawable(AndroidUtils.getDrawable(mContext, mListDataProvider[position].logo))
        mLogo.scaleType = ImageView.ScaleType.CENTER_INSIDE

        collection.addView(layout)

        mTitle.setTextColor(invBackgroundColor())
        mDesc.setTextColor(invBackgroundColor())

        return layout
    }

    override fun getCount(): Int {
        return mListDataProvider.size
    }

    /**
     * This identity check works because instantiateItem returns the page view itself as its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    /**
     * Takes the resolved background colour and returns a colour that contrasts with it, for the
     * page text.
     */
    fun invBackgroundColor(): Int {
        return Coloring.getContrastColor(mContext.getColor(R.color.whats_new_background))
    }

}
