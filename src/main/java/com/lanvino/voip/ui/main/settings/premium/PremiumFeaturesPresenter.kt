/*
 * Builds the list of premium features and subscription plans that can be bought, names each entry
 * and marks whether it is owned, then publishes the list through the ITEM_LIST_CHANGED event.
 * start builds the list, may post a subscription status message and registers a billing observer;
 * stop removes that observer, so the two calls are meant to be made as a pair. Billing callbacks
 * for the end of initialisation and for a change in purchase state rebuild the list. purchase
 * first refuses items that are already licensed, then checks billing support, then hands the
 * request to the billing controller, reporting outcomes through SHOW_NOTIFICATION.
 */
package com.lanvino.voip.ui.main.settings.premium

import android.app.Activity

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.billing.BillingCtrl
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.IBillingCtrlObserver
import com.lanvino.common.controller.billing.IBillingImpl
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.R

class PremiumFeaturesPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum {
        ITEM_LIST_CHANGED,
        SHOW_NOTIFICATION
    }

    /**
     * Declaration order sets the row order. A nameResId of -1 marks the subscription plans, whose
     * names are built at runtime from the plan label and the store price.
     */
    enum class EPremiumFeaturesItem(val nameResId: Int, val iconResId: Int) {
        G729(R.string.tG729codec, R.drawable.premium_features_codec),
        AMRWB(R.string.tAMRWBcodec, R.drawable.premium_features_codec),
        IMPS(R.string.tIMPS, R.drawable.premium_features_imps),
        BW(R.string.tBWFeature, R.drawable.more_premium_features),
        Video(R.string.tVideoFeature, R.drawable.premium_features_video),
        SubAnnual(-1, R.drawable.more_premium_features),
        SubMonth(-1, R.drawable.more_premium_features)
    }

    private fun getSettings(): ISettingsReader<ESetting> = BriaGraph.settings
    private fun getBillingCtrl(): BillingCtrl = BriaGraph.billingCtrl
    private fun getLicenseController(): LicenseController = BriaGraph.licenseController

    class Item(
            val premiumFeaturesItem: EPremiumFeaturesItem,
            val name: String,
            val isPurchased: Boolean
    )

    /**
     * Held in a field, so the observer object stays reachable for as long as the presenter exists.
     * Only the initialisation and purchase-state callbacks do any work.
     */
    private val mBillingCtrlObserver: IBillingCtrlObserver = object : IBillingCtrlObserver {
        override fun onBillingNotificationPending() {
        }

        override fun onInitialisationFinished() {
            refreshItemList()
        }

        override fun onSubscriptionStateChanged() {
        }

        /**
         * The list is rebuilt first so the purchased markers are current, then the subscription
         * status message is shown, for example the active message after a plan is bought.
         */
        override fun onItemPurchasedStateChange(item: EBillingItem, purchased: Boolean) {
            refreshItemList()
            showSubscriptionNotification()
        }
    }


    var items: List<Item> = emptyList()
        /**
         * The setter is private, and every assignment fires ITEM_LIST_CHANGED even when the
         * contents are unchanged, so each refresh always notifies listeners.
         */
        private set(value) {
            field = value
            firePresenterEvent(Events.ITEM_LIST_CHANGED)
        }

    /**
     * The list is built before the observer is attached, so the first ITEM_LIST_CHANGED comes from
     * this call rather than from a billing callback.
     */
    fun start() {
        refreshItemList()
        showSubscriptionNotification()
        getBillingCtrl().observable.attachWeakObserver(mBillingCtrlObserver)
    }

    fun stop() {
        getBillingCtrl().observable.detachObserver(mBillingCtrlObserver)
    }

    /**
     * Entries are filtered with isAvailableForPurchase, then mapped to Items. Entries with a
     * positive nameResId use that string. A plan's name is its label followed by a space and the
     * price, and the price is empty while getInfo returns null. That is why
     * onInitialisationFinished refreshes the list again: once billing data arrives, the name
     * becomes "<yearly label> <price>".
     */
    private fun refreshItemList() {
        items = EPremiumFeaturesItem.values()
                .filter { isAvailableForPurchase(it) }
                .map {
                    val name = if (it.nameResId > 0) getString(it.nameResId) else
                        if (it == EPremiumFeaturesItem.SubAnnual) {
                            val price = getBillingCtrl().getInfo(EBillingItem.SubscriptionLicenseAnnual)
                            "${getString(R.string.tSubYearlyPlan)} ${price?.price ?: ""}"
                        } else if (it == EPremiumFeaturesItem.SubMonth) {
                            val price = getBillingCtrl().getInfo(EBillingItem.SubscriptionLicenseMonthly)
                            "${getString(R.string.tSubMonthlyPlan)} ${price?.price ?: ""}"
                        } else {
                            "Unknown item / invalid name"
                        }
                    Item(it, name, isPurchased(it))
                }
    }

    /**
     * For subscriptions, owning either plan blocks both. If SubMonth is owned and SubAnnual is
     * tapped, the subscription-active message is shown and no purchase starts. Other items check
     * only their own state.
     */
    fun purchase(item: EPremiumFeaturesItem, activity: Activity?) {
        val isSingleLicense = isPurchased(item)
        val isSubscription = item == EPremiumFeaturesItem.SubAnnual || item == EPremiumFeaturesItem.SubMonth
        val isLicense = if (isSubscription) {
            isPurchased(EPremiumFeaturesItem.SubAnnual) || isPurchased(EPremiumFeaturesItem.SubMonth)
        } else {
            isSingleLicense
        }

        if (isLicense) {
            firePresenterEvent(Events.SHOW_NOTIFICATION, getString(if (isSubscription) R.string.tSubActive else R.string.tPremiumFeatureAlreadyPurchased))
            return
        }

        // Comparing with true makes a null result from isBillingSupported count as unsupported,
        // which leads to the not-supported message.
        if (getBillingCtrl().isBillingSupported() == true) {
            when (item) {
                EPremiumFeaturesItem.G729 -> getBillingCtrl().purchase(EBillingItem.G729Codec, activity)
                EPremiumFeaturesItem.IMPS -> getBillingCtrl().purchase(EBillingItem.IMPSFeature, activity)
                EPremiumFeaturesItem.BW -> getBillingCtrl().purchase(EBillingItem.BroadWorksFeature, activity)
                EPremiumFeaturesItem.Video -> getBillingCtrl().purchase(EBillingItem.VideoFeature, activity)
                EPremiumFeaturesItem.AMRWB -> getBillingCtrl().purchase(EBillingItem.AMRWBCodec, activity)
                // Only the two subscription purchases check the result, and only NotReady produces
                // a message. The results for one-off features are ignored.
                EPremiumFeaturesItem.SubMonth -> if (getBillingCtrl().purchase(EBillingItem.SubscriptionLicenseMonthly, activity) == IBillingImpl.PurchaseResult.NotReady) {
                    firePresenterEvent(Events.SHOW_NOTIFICATION, getString(R.string.tSubBillingNotReady))
                }
                EPremiumFeaturesItem.SubAnnual -> if (getBillingCtrl().purchase(EBillingItem.SubscriptionLicenseAnnual, activity) == IBillingImpl.PurchaseResult.NotReady) {
                    firePresenterEvent(Events.SHOW_NOTIFICATION, getString(R.string.tSubBillingNotReady))
                }
            }
        } else {
            firePresenterEvent(Events.SHOW_NOTIFICATION, getString(R.string.tInAppBillingNotSupported))
        }
    }

    /**
     * A one-off feature is offered only when its feature flag is on and its auto-buy flag is off.
     * Both plans depend only on the subscription licensing flag. A null item gives false.
     */
    fun isAvailableForPurchase(item: EPremiumFeaturesItem?) = when (item) {
        EPremiumFeaturesItem.G729 -> getSettings().getBool(ESetting.FeatureG729) && !getSettings().getBool(ESetting.FeatureAutoBuyG729)
        EPremiumFeaturesItem.AMRWB -> getSettings().getBool(ESetting.FeatureAmrwb) && !getSettings().getBool(ESetting.FeatureAutoBuyAmrwb)
        EPremiumFeaturesItem.IMPS -> getSettings().getBool(ESetting.FeatureImps) && !getSettings().getBool(ESetting.FeatureAutoBuyImps)
        EPremiumFeaturesItem.BW -> getSettings().getBool(ESetting.FeatureBroadWorks) && !getSettings().getBool(ESetting.FeatureAutoBuyBW)
        EPremiumFeaturesItem.Video -> getSettings().getBool(ESetting.FeatureVideo) && !getSettings().getBool(ESetting.FeatureAutoBuyVideo)
        EPremiumFeaturesItem.SubAnnual -> getSettings().getBool(ESetting.FeatureSubscriptionLicensing)
        EPremiumFeaturesItem.SubMonth -> getSettings().getBool(ESetting.FeatureSubscriptionLicensing)
        else -> false
    }

    /**
     * G729, AMRWB, IMPS and Video are checked through the license controller, while BW and both
     * plans are checked through the billing controller's purchase records. A null item gives
     * false.
     */
    fun isPurchased(item: EPremiumFeaturesItem?) = when (item) {
        EPremiumFeaturesItem.G729 -> getLicenseController().checkFeature(EFeature.G729)
        EPremiumFeaturesItem.AMRWB -> getLicenseController().checkFeature(EFeature.AMRWB)
        EPremiumFeaturesItem.IMPS -> getLicenseController().checkFeature(EFeature.IMPS)
        EPremiumFeaturesItem.BW -> getBillingCtrl().isPurchased(EBillingItem.BroadWorksFeature)
        EPremiumFeaturesItem.Video -> getLicenseController().checkFeature(EFeature.Video)
        EPremiumFeaturesItem.SubMonth -> getBillingCtrl().isPurchased(EBillingItem.SubscriptionLicenseMonthly)
        EPremiumFeaturesItem.SubAnnual -> getBillingCtrl().isPurchased(EBillingItem.SubscriptionLicenseAnnual)
        else -> false
    }

    /**
     * True only when the client configuration is in debug mode.
     */
    fun showItemInfo(): Boolean = ClientConfig.get().isDebugMode

    /**
     * Joins the title, description, type name and price, each followed by a blank line. The result
     * is an empty string when the item is null or the billing controller has no info for it.
     */
    fun getItemInfo(item: EPremiumFeaturesItem?): String {
        val info = when (item) {
            EPremiumFeaturesItem.G729 -> getBillingCtrl().getInfo(EBillingItem.G729Codec)
            EPremiumFeaturesItem.IMPS -> getBillingCtrl().getInfo(EBillingItem.IMPSFeature)
            EPremiumFeaturesItem.BW -> getBillingCtrl().getInfo(EBillingItem.BroadWorksFeature)
            EPremiumFeaturesItem.Video -> getBillingCtrl().getInfo(EBillingItem.VideoFeature)
            EPremiumFeaturesItem.AMRWB -> getBillingCtrl().getInfo(EBillingItem.AMRWBCodec)
            EPremiumFeaturesItem.SubMonth -> getBillingCtrl().getInfo(EBillingItem.SubscriptionLicenseMonthly)
            EPremiumFeaturesItem.SubAnnual -> getBillingCtrl().getInfo(EBillingItem.SubscriptionLicenseAnnual)
            else -> null
        }
        var str = ""
        info?.let {
            str += "${it.title}\n\n"
            str += "${it.description}\n\n"
            str += "${it.type.name}\n\n"
            str += "${it.price}\n\n"
        }
        return str
    }

    /**
     * Does nothing unless subscription licensing is enabled. It then shows the active message when
     * licensed, otherwise shows the expired message if a subscription was recorded before, and
     * otherwise stays silent.
     */
    private fun showSubscriptionNotification() {
        if (getBillingCtrl().isSubscriptionLicensingEnabled()) {
            if (getLicenseController().isLicensed) {
                firePresenterEvent(Events.SHOW_NOTIFICATION, getString(R.string.tSubActive))
            } else if (getSettings().getBool(ESetting.BillingWasSubscribed)) {
                firePresenterEvent(Events.SHOW_NOTIFICATION, getString(R.string.tSubExpired))
            }
        }
    }

    fun isSubscriptionLicensing(): Boolean = getBillingCtrl().isSubscriptionLicensingEnabled()
}
