/*
 * Shows the presenter's what's-new entries as swipeable ViewPager pages, with a row of dot
 * indicators where the current page's dot is drawn fully opaque. The current page index is saved
 * in the state bundle and restored in onCreate. Page selections, whether from swiping or from the
 * Next button, reach onPageSelected and redraw the dots. Next moves forward one page, or on the
 * last page stores the what's-new setting through the presenter and advances the wizard. Skip all
 * stores the setting and advances at once, and the back button is always consumed.
 */
package com.lanvino.voip.ui.wizard.screens

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.WhatsNewLayoutBinding
import com.lanvino.voip.ui.wizard.WhatsNewInfo
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.misc.WhatsNewPagerAdapter
import com.lanvino.voip.ui.wizard.presenters.WhatsNewPresenter

class WhatsNewScreen : AbstractScreen<WhatsNewPresenter, WhatsNewLayoutBinding>(), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * Alpha values for the indicator dots: the selected page's dot uses ALPHA_FULL and every
         * other dot uses ALPHA_HALF.
         */
        val ALPHA_FULL = 255
        val ALPHA_HALF = 127
        private const val WHATS_NEW_INDEX = "WHATS_NEW_INDEX"
    }

    private lateinit var pagerAdapter: WhatsNewPagerAdapter
    /**
     * The page to open on. It defaults to 0, is overwritten from the saved bundle in onCreate and
     * is written back in onSaveState.
     */
    private var index: Int = 0
    private var whatsNewData: List<WhatsNewInfo>? = null

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = WhatsNewLayoutBinding.inflate(inflater)

    override fun getTitle() = null

    private val skipAllButton get() = binding.whatsNewSkipAll
    private val nextButton get() = binding.whatsNewNext
    private val indicator get() = binding.whatsNewIndicator
    private val viewPager get() = binding.whatsNewPager

    override fun getPresenterClass(): Class<WhatsNewPresenter> = WhatsNewPresenter::class.java

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        if (bundle != null && bundle.containsKey(WHATS_NEW_INDEX)) {
            index = bundle.getInt(WHATS_NEW_INDEX)
        }
        whatsNewData = presenter.data
        // The !! means presenter.data must already be non-null when the screen is created,
        // otherwise this line throws.
        pagerAdapter = WhatsNewPagerAdapter(activity, whatsNewData!!)

        viewPager.adapter = pagerAdapter
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        // The limit is one less than the page count, so every page stays built while swiping. For
        // example, 4 pages give a limit of 3.
        viewPager.offscreenPageLimit = pagerAdapter.count - 1
        viewPager.addOnPageChangeListener(this)
        viewPager.currentItem = index
        // Called directly so the dots exist right after creation and match the restored page.
        updateIndicatorState()

        nextButton.onClick {
            nextClicked()
        }

        if (!presenter.shouldShowSkipButton()) {
            skipAllButton.visibility = View.INVISIBLE
        }
        skipAllButton.onClick {
            skipAllClicked()
        }
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.rippleOnTouchUnbounded(nextButton, ESetting.ColorBrandDefault)
        nextButton.imageTintList = ColorStateList.valueOf(Color.BLACK)
        branding.colorTextContrasted(skipAllButton, ESetting.ColorWhite)
    }

    private fun nextClicked() {
        // With 3 pages, a click on page 2 gives 3 >= 3 and leaves the wizard, while a click on
        // page 1 moves to page 2.
        if (viewPager.currentItem + 1 >= pagerAdapter.count) {
            propagateToPhoneActivity()
        } else {
            Analytics.send("whats_new_skip_one", "current_page", viewPager.currentItem - 1)
            BIAnalytics.get().reportUIClick(name)
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    private fun skipAllClicked() {
        Analytics.send("whats_new_skip_all")
        BIAnalytics.get().reportUIClick(name)
        propagateToPhoneActivity()
    }

    /**
     * The setting is stored before navigating, so both Next on the last page and Skip all record
     * it first.
     */
    private fun propagateToPhoneActivity() {
        presenter.storeWhatsNewSetting()
        coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // The page listener is removed here because this screen added itself as a listener in
        // onCreate.
        viewPager.removeOnPageChangeListener(this)
    }

    override fun onSaveState(stateBundle: Bundle) = super.onSaveState(stateBundle.apply {
        putInt(WHATS_NEW_INDEX, viewPager.currentItem)
    })

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        updateIndicatorState()
    }

    private fun updateIndicatorState() {
        // The first call builds one dot per page, so child i corresponds to page i. Later calls
        // only swap drawables, so the number of dots is fixed at the first build.
        if (indicator.childCount == 0) {
            for (i in 0 until pagerAdapter.count) {
                val circle = ImageView(activity)
                circle.setImageDrawable(getIndicatorDrawable(i))
                val size = resources.getDimensionPixelSize(R.dimen.spacing_micro)
                AndroidUtils.setPadding(circle, size)
                val indicatorSize = resources.getDimensionPixelSize(R.dimen.icon_size_micro)
                val params = LinearLayout.LayoutParams(indicatorSize, indicatorSize)
                indicator.addView(circle, params)
            }
        } else {
            for (i in 0 until indicator.childCount) {
                val view = indicator.getChildAt(i) as ImageView
                view.setImageDrawable(getIndicatorDrawable(i))
            }
        }
    }

    private fun getIndicatorDrawable(current: Int): Drawable {
        // A fresh drawable is loaded for each dot, then colored with the presenter's contrast
        // color and given an alpha based on whether i is the current page.
        val drawable = AndroidUtils.getDrawable(activity, R.drawable.circle_indicator) as GradientDrawable
        drawable.setColor(presenter.navBarContrastColor)
        drawable.alpha = if (current == viewPager.currentItem) {
            ALPHA_FULL
        } else {
            ALPHA_HALF
        }

        return drawable
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        //Nothing to do
    }

    /**
     * Returning true keeps the user on this screen regardless of willGoToParent. The only ways to
     * leave are Next on the last page and Skip all.
     */
    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        //Back press is consumed on this screen
        return true
    }
}
