/*
 * Offers a monthly and a yearly subscription on a wizard screen and moves the wizard on once the
 * presenter reports a completed subscription. onCreate fills the two price labels from the
 * presenter, applies branding to the info text, wires each plan button to its presenter subscribe
 * call and logs that the screen was shown. The screen listens to presenter events only between
 * onResume and onPause. On a SUBSCRIBED event it shows a confirmation toast and goes to the next
 * wizard page.
 */
package com.lanvino.voip.ui.wizard.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.LocalString
import com.lanvino.voip.R
import com.lanvino.voip.databinding.SubscriptionScreenBinding
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.SubscriptionPresenter

class SubscriptionScreen : AbstractScreen<SubscriptionPresenter, SubscriptionScreenBinding>() {

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = SubscriptionScreenBinding.inflate(inflater)

    /**
     * An empty title is returned rather than null.
     */
    override fun getTitle(): String? = ""

    override fun getPresenterClass(): Class<out SubscriptionPresenter> = SubscriptionPresenter::class.java

    private val monthlyPlanButton
        get() = binding.subscriptionButtonMonthly

    private val yearlyPlanButton
        get() = binding.subscriptionButtonYearly

    private val monthlyPrice
        get() = binding.subscriptionButtonMonthlyPrice

    private val yearlyPrice
        get() = binding.subscriptionButtonYearlyPrice

    private val infoPart1
        get() = binding.subscriptionInfoPart1

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        monthlyPrice.text = presenter.getPriceMonthly()
        yearlyPrice.text = presenter.getPriceYearly()
        // The layout's own text is used as the template: it is read back from the view and passed
        // through branding substitution before being set again.
        infoPart1.text = LocalString.getBrandedString(activity, infoPart1.text.toString())

        // Each plan button only hands the activity to the presenter; the screen advances only
        // later, when the SUBSCRIBED event arrives.
        monthlyPlanButton.onClick {
            presenter.subscribeMonthly(activity)
        }

        yearlyPlanButton.onClick {
            presenter.subscribeYearly(activity)
        }
        Analytics.SubscriptionFlow.subscriptionScreenShown()
    }

    override fun onResume() {
        super.onResume()
        // Listening is registered on every resume and removed on every pause, so the pair must
        // stay balanced.
        presenter.subscribe(this)
    }

    override fun onPause(finishing: Boolean) {
        presenter.unsubscribe(this)
        super.onPause(finishing)
    }


    override fun onPresenterEvent(event: PresenterEvent) {
        // The event type is compared by identity, so it must be the exact Events.SUBSCRIBED
        // instance; any other event is ignored.
        if (event.type === SubscriptionPresenter.Events.SUBSCRIBED) {
            Toast.makeText(activity, getString(R.string.tSubActive), Toast.LENGTH_LONG).show()
            coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
        }
    }
}
