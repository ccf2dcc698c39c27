/*
 * Shows the about screen: a company logo, an optional co-branding logo and an auto-scrolling list
 * of AboutText rows from AboutScreenPresenter. onCreate wires the logo gestures and a slow layout
 * manager. onStart subscribes to the presenter and builds a fresh adapter from presenter.data.
 * onResume schedules one scroll to the last row, and onPause cancels it. Taps and long presses on
 * the logo in a fixed order enable developer mode through ClientConfig, rows with a URL open it
 * through an ACTION_VIEW intent, and the share menu item opens an email app.
 */
package com.lanvino.voip.ui.main.settings.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.lists.recycler.ScrollLinearLayoutManager
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.AboutScreenLayoutBinding

class AboutScreen : AbstractScreen<AboutScreenPresenter, AboutScreenLayoutBinding>() {

    private enum class DevModeClickType {
        SHORT,
        LONG
    }

    companion object {
        const val HIDE_TOOLBAR_KEY = "hideToolbar"
        private const val TAG = "AboutScreen"
        private const val DEV_CLICK_COUNT = 6
        /**
         * Presses must match this order: three taps, then three long presses. DEV_CLICK_COUNT
         * equals its length, so the counter doubles as the index of the next expected press.
         */
        private val DEV_CLICK_SEQUENCE = arrayOf(
            DevModeClickType.SHORT,
            DevModeClickType.SHORT,
            DevModeClickType.SHORT,
            DevModeClickType.LONG,
            DevModeClickType.LONG,
            DevModeClickType.LONG,
        )
        private const val SLOW_SCROLL_SPEED = 3000f
        private const val AUTO_SCROLL_DELAY = 200
    }

    /**
     * Index into DEV_CLICK_SEQUENCE; once it reaches DEV_CLICK_COUNT developer mode has been
     * enabled and onStart leaves it there.
     */
    private var mDevModeClickCounter = 0
    /**
     * Never cleared, so the auto scroll runs at most once per screen instance even across repeated
     * resumes.
     */
    private var mAutoScrollStarted = false
    private lateinit var mAdapter: AboutListAdapter
    private lateinit var mLayoutManager: ScrollLinearLayoutManager

    /**
     * Targets the last index of presenter.data, moving at the slow speed set on the layout manager
     * in onCreate.
     */
    private val mScroller = Runnable {
        if(!mAutoScrollStarted) {
            mLayoutManager.smoothScrollToPosition(
                binding.aboutScreenRecycler,
                null,
                presenter.data.size - 1
            )
            mAutoScrollStarted = true
        }
    }

    override fun getPresenterClass(): Class<out AboutScreenPresenter> {
        return AboutScreenPresenter::class.java
    }

    override fun getTitle(): String {
        return getString(R.string.tAbout)
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): AboutScreenLayoutBinding {
        return AboutScreenLayoutBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is read only from the saved state bundle, so it has an effect only when one is
        // passed in.
        savedInstanceState?.let { bundle ->
            if (bundle.getBoolean(HIDE_TOOLBAR_KEY)) {
                toolbar!!.visibility = View.GONE
            }
        }

        binding.aboutScreenCompanyLogo.onClick {
            logoClicked()
        }
        binding.aboutScreenCompanyLogo.onLongClick {
            logoLongClicked()
        }

        binding.aboutScreenRecycler.setHasFixedSize(true)
        mLayoutManager = ScrollLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        binding.aboutScreenRecycler.layoutManager = mLayoutManager
        mLayoutManager.setSpeed(SLOW_SCROLL_SPEED)
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)

        val textColor = Coloring.decodeColor(presenter.aboutTextColor)

        binding.aboutScreenCompanyLogo.setImageResource(R.drawable.company_logo)
        // The logo is tinted with the about text color only when the presenter reports raw logo
        // images.
        if(presenter.isUseRawLogoImages()) {
            binding.aboutScreenCompanyLogo.setColorFilter(textColor)
        }
        // A new adapter is created on every start, holding presenter.data as its list.
        mAdapter = AboutListAdapter(::onItemClicked, textColor)
        mAdapter.setData(presenter.data)
        binding.aboutScreenRecycler.adapter = mAdapter

        // An unfinished sequence is discarded, so all six presses must happen between two starts.
        // Once the sequence is complete the counter stays at 6 and further presses are ignored.
        if (mDevModeClickCounter < DEV_CLICK_COUNT) {
            mDevModeClickCounter = 0
        }
        updateCobrandingLogo()
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorLogo(binding.aboutScreenCompanyLogo, ESetting.ColorAboutText)
    }

    /**
     * Only ever makes the co-brand logo visible and never hides it, so its default visibility
     * comes from the layout.
     */
    private fun updateCobrandingLogo() {
        if (presenter.shouldShow(EGuiElement.CoBrandingLogo)) {
            val textColor = Coloring.decodeColor(presenter.aboutTextColor)
            binding.aboutScreenCoBrandLogo.setColorFilter(textColor)
            binding.aboutScreenCoBrandLogo.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Delayed by AUTO_SCROLL_DELAY; onPause removes the pending runnable and stops any scroll
        // in progress.
        post(mScroller, AUTO_SCROLL_DELAY)
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        presenter.unsubscribe(this)
    }

    override fun onPause(isFinishing: Boolean) {
        super.onPause(isFinishing)
        removeCallbacks(mScroller)
        binding.aboutScreenRecycler.stopScroll()
    }

    private fun onItemClicked(item: AboutText) {
        // A null URL means the row is not a link, and the click does nothing.
        presenter.getUrl(item)?.let {
            val intent = Intent(Intent.ACTION_VIEW).setData(it)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "error: $e, Nothing can handle $intent")
            }
        }
    }

    private fun logoClicked(){
        // A tap advances the counter only when the next expected press is SHORT, and a mismatched
        // press is ignored rather than reset. Example: tap, tap, long press leaves the counter at
        // 2, because index 2 still expects SHORT.
        if (mDevModeClickCounter < DEV_CLICK_COUNT && DEV_CLICK_SEQUENCE[mDevModeClickCounter] == DevModeClickType.SHORT){
            mDevModeClickCounter++
            if (mDevModeClickCounter == DEV_CLICK_COUNT){
                ClientConfig.get().allowDevMode(true)
                toastShort("Developer mode ENABLED!")
            }
        }
    }

    private fun logoLongClicked(){
        if (mDevModeClickCounter < DEV_CLICK_COUNT && DEV_CLICK_SEQUENCE[mDevModeClickCounter] == DevModeClickType.LONG){
            mDevModeClickCounter++
            if (mDevModeClickCounter == DEV_CLICK_COUNT){
                ClientConfig.get().allowDevMode(true)
                toastShort("Developer mode ENABLED!")
                // After developer mode is enabled, the presenter rebuilds its data and the adapter
                // redraws every row.
                presenter.reinitData()
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        //NO-OP
    }

    override fun updateMenuItems(menu: Menu, menuId: String?) {
        super.updateMenuItems(menu, menuId)
        // Share is removed whenever the presenter reports social media as hidden.
        if (!presenter.socialMediaVisibility) {
            menu.removeItem(R.id.menu_share)
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_share -> {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:") // only email apps should handle this
                    putExtra(
                            Intent.EXTRA_SUBJECT,
                            String.format(getString(R.string.tSocialMediaShareEmailSubject), getString(R.string.app_name))
                    )
                    putExtra(
                            Intent.EXTRA_TEXT,
                            String.format(getString(R.string.tSocialMediaShareEmailText), getString(R.string.app_name))
                    )
                }
                // A device with no email app gets a toast instead of a crash.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "", e)
                    toastShort(getString(R.string.tInvalidEmailClient))
                }
                // The share event is sent after the attempt, whether or not an email app was
                // found.
                Analytics.send("share",
                        "content_type", "about_app"
                )
                true
            }
            else -> {
                super.onMenuItemClick(menuItem)
            }
        }
    }

    override fun getMenuId(): Int {
        return R.menu.share_menu
    }
}
