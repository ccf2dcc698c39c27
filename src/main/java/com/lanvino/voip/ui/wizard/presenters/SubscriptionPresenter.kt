/*
 * Drives the subscription purchase screen. It shows monthly and yearly prices from the billing
 * controller, starts purchases for those items, and notifies the view through the SUBSCRIBED event
 * once the license controller reports a license. A billing observer is attached in onSubscribe and
 * detached in onUnsubscribe. Each path that fires SUBSCRIBED is gated by isSubscribed: on attach,
 * on a purchase-state change, and on a tap while already licensed.
 */
package com.lanvino.voip.ui.wizard.presenters

import android.app.Activity
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.billing.BillingCtrl
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.IBillingCtrlObserver
import com.lanvino.common.controller.billing.IBillingImpl
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R

class SubscriptionPresenter() : AbstractPresenter() {

    companion object {
        private const val TAG = "SubscriptionPresenter"
    }

    enum class Events : IPresenterEventTypeEnum {
        SUBSCRIBED
    }

    private val billingCtrl: BillingCtrl get() = BriaGraph.billingCtrl
    private val licenseController: LicenseController get() = BriaGraph.licenseController
    private val toaster: Toaster get() = BriaGraph.toaster

    /**
     * When subscription licensing is enabled, returns the store price for the monthly item,
     * falling back to the fixed "$0.99" with a warning if no item info is available. With
     * licensing disabled, it returns the fallback directly without querying billing.
     */
    fun getPriceMonthly(): String {
        return if (billingCtrl.isSubscriptionLicensingEnabled) {
            val itemInfo = billingCtrl.getInfo(EBillingItem.SubscriptionLicenseMonthly)
            itemInfo?.price ?: run {
                Log.w(TAG, "Could not retrieve item info for item: SubscriptionLicenseMonthly")
                "$0.99"
            }
        } else {
            "$0.99"
        }
    }

    /**
     * Same as getPriceMonthly but for the annual item, with "$9.99" as the fallback.
     */
    fun getPriceYearly(): String {
        return if (billingCtrl.isSubscriptionLicensingEnabled) {
            val itemInfo = billingCtrl.getInfo(EBillingItem.SubscriptionLicenseAnnual)
            itemInfo?.price ?: run {
                Log.w(TAG, "Could not retrieve item info for item: SubscriptionLicenseAnnual")
                "$9.99"
            }
        } else {
            "$9.99"
        }
    }

    /**
     * Only purchase-state changes are acted on. The item and purchased arguments are ignored and
     * the license controller is asked instead, so any change that leaves the user licensed fires
     * SUBSCRIBED.
     */
    private val billingCtrlObserver = object : IBillingCtrlObserver {
        override fun onInitialisationFinished() {
            // do nothing
        }

        override fun onItemPurchasedStateChange(item: EBillingItem, purchased: Boolean) {
            if(isSubscribed()) {
                firePresenterEvent(Events.SUBSCRIBED)
            }
        }

        override fun onSubscriptionStateChanged() {
            // do nothing
        }

        override fun onBillingNotificationPending() {
            // do nothing
        }
    }

    fun isSubscribed() = licenseController.isLicensed()

    override fun onSubscribe() {
        super.onSubscribe()
        billingCtrl.observable.attachWeakObserver(billingCtrlObserver)
        // Notify right away when already licensed
        if(isSubscribed()) {
            firePresenterEvent(Events.SUBSCRIBED)
        }
    }

    /**
     * Detaches the observer before calling super, the reverse of the attach order in onSubscribe.
     */
    override fun onUnsubscribe() {
        billingCtrl.observable.detachObserver(billingCtrlObserver)
        super.onUnsubscribe()
    }

    /**
     * Logs the flow choice first. If the user is not licensed, it starts the monthly purchase with
     * the given activity and shows a toast only for a NotReady result; other results give no
     * feedback here. If the user is already licensed, it skips billing and fires SUBSCRIBED
     * directly.
     */
    fun subscribeMonthly(activityContext: Activity) {
        Analytics.SubscriptionFlow.monthlyFlowSelected()
        if (!isSubscribed()) {
            val result = billingCtrl.purchase(EBillingItem.SubscriptionLicenseMonthly, activityContext)
            if(result == IBillingImpl.PurchaseResult.NotReady) {
                toaster.toastLongWhenInBackgroundOrForeground(getString(R.string.tSubBillingNotReady))
            }
        }
        else {
            Analytics.SubscriptionFlow.alreadySubscribed()
            firePresenterEvent(Events.SUBSCRIBED)
        }
    }

    /**
     * Mirrors subscribeMonthly for the annual item.
     */
    fun subscribeYearly(activityContext: Activity) {
        Analytics.SubscriptionFlow.yearlyFlowSelected()
        if (!isSubscribed()) {
            val result = billingCtrl.purchase(EBillingItem.SubscriptionLicenseAnnual, activityContext)
            if(result == IBillingImpl.PurchaseResult.NotReady) {
                toaster.toastLongWhenInBackgroundOrForeground(getString(R.string.tSubBillingNotReady))
            }
        }
        else {
            Analytics.SubscriptionFlow.alreadySubscribed()
            firePresenterEvent(Events.SUBSCRIBED)
        }

    }
}
