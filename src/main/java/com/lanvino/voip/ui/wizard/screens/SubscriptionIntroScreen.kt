/*
 * Shows a fixed sequence of intro pages in a pager that cannot be swiped and is advanced only by
 * the Next button. After the last page, the step marks the EULA accepted and moves the wizard to
 * PAGE_NEXT. Each page view is patched as it is created: a title text is passed through branding,
 * and part of a button text is bolded. The current page index is saved to the state bundle and
 * restored in onCreate, so a recreated screen returns to the same page.
 */
package com.lanvino.voip.ui.wizard.screens

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.lanvino.common.customelements.internal.views.AxisViewPager
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R
import com.lanvino.voip.databinding.SubscriptionIntroScreenBinding
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.misc.StaticLayoutsPagerAdapter
import com.lanvino.voip.ui.wizard.presenters.SubscriptionIntroPresenter

/**
 * Bundle key shared by onSaveState and the restore step in onCreate.
 */
private const val SUBSCRIPTION_INDEX = "SUBSCRIPTION_INDEX"

class SubscriptionIntroScreen : AbstractScreen<SubscriptionIntroPresenter, SubscriptionIntroScreenBinding>() {

    /**
     * Created in onCreate from presenter.pagesList. next() reads its count through !!, so next()
     * must only run after onCreate.
     */
    private var mPagerAdapter: StaticLayoutsPagerAdapter? = null
    /**
     * Read from the binding on every access, so it is valid only while the binding exists.
     */
    private val mViewPager: AxisViewPager
        get() = binding.subscriptionInfoViewPager

    private val buttonNext: TextView
        get() = binding.subscriptionNext

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): SubscriptionIntroScreenBinding
            = SubscriptionIntroScreenBinding.inflate(inflater)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        mPagerAdapter = object : StaticLayoutsPagerAdapter(activity, presenter.pagesList) {
            // These ids may not exist on every page, so each edit is guarded by a null check and
            // pages without them are returned unchanged.
            override fun instantiateItem(collection: ViewGroup, position: Int): Any {
                val layout = super.instantiateItem(collection, position) as ViewGroup

                val screenTitleView = layout.findViewById<TextView>(R.id.subscription_intro_11)
                if (screenTitleView != null) {
                    // Replaces the title with LocalString.getBrandedString applied to its current
                    // text.
                    screenTitleView.text = LocalString.getBrandedString(activity, screenTitleView.text.toString())
                }

                val screenOneButton = layout.findViewById<TextView>(R.id.subscription_intro_12)
                if (screenOneButton != null) {
                    // Bold everything from "14" to the end of the text
                    val spannableString = SpannableStringBuilder(screenOneButton.text.toString())
                    val boldStyleSpan = StyleSpan(Typeface.BOLD)
                    // For example, "Start 14 days" gives index 6 and a bold span over 6..13,
                    // covering "14 days". With no "14", indexOf returns -1 and the text is set
                    // back unstyled.
                    val index = spannableString.toString().indexOf("14")
                    if (index >= 0 && spannableString.length >= 0) {
                        spannableString.setSpan(boldStyleSpan, index, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    screenOneButton.text = spannableString
                }
                return layout
            }
        }

        mViewPager.setAdapter(mPagerAdapter)
        // With swiping off, next() is the only way between pages, and it is also where the
        // final-page action lives.
        mViewPager.setCanSwipe(false)

        // Runs after setAdapter, so the restored index points at a page the adapter can supply.
        bundle?.let {
            if (it.containsKey(SUBSCRIPTION_INDEX)) {
                mViewPager.currentItem = it.getInt(SUBSCRIPTION_INDEX)
            }
        }

        buttonNext.onClick {
            next()
        }
    }

    override fun onSaveState(stateBundle: Bundle) {
        // The index is written before super so it is present in the bundle that is handed back to
        // onCreate.
        stateBundle.putInt(SUBSCRIPTION_INDEX, mViewPager.currentItem)
        super.onSaveState(stateBundle)
    }

    override fun getPresenterClass(): Class<out SubscriptionIntroPresenter>
            = SubscriptionIntroPresenter::class.java

    override fun getTitle(): String
            = ""

    override fun onPresenterEvent(event: PresenterEvent) = Unit

    /**
     * With three pages, Next on index 2 gives newPos 3, equal to count, so the EULA is marked
     * accepted and the wizard moves on. On index 0 or 1, Next just shows the following page.
     */
    private fun next() {
        val newPos = mViewPager.currentItem + 1
        if (newPos == mPagerAdapter!!.count) {
            presenter.setEulaAccepted()
            coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT as IScreenEnum)
        } else {
            mViewPager.currentItem = newPos
        }
    }
}
