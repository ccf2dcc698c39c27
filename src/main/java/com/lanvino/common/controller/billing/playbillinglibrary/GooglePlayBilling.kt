/*
 * Implements IBillingImpl for subscriptions on top of the Play Billing library's BillingClient.
 * create builds the client and connects. A successful setup tells the listener, loads details for
 * the two subscription SKUs into mItemsInfo, and then queries existing purchases. That query
 * reports each SKU's purchased state and acknowledges unacknowledged purchases. purchase needs
 * those details already cached and only launches the flow; the outcome arrives later at
 * onPurchasesUpdated through the client's listener. A purchase counts only after its signature
 * checks against the configured public key, and a lost connection is restored by the next query or
 * purchase update.
 */
package com.lanvino.common.controller.billing.playbillinglibrary

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.billing.BillingItemInfo
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.EBillingItemType
import com.lanvino.common.controller.billing.IBillingImpl
import com.lanvino.common.controller.billing.IBillingImplListener
import com.lanvino.common.controller.billing.google3.GoogleBilling3ItemMap
import com.lanvino.common.controller.billing.googleplay.BriaPublicKeyOnGooglePlay
import com.lanvino.common.controller.billing.googleplay.GooglePlaySku
import com.lanvino.common.controller.billing.googleplay.TrialOrPaidHeuristics
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

private const val TAG = "GooglePlayBilling"
/**
 * Reported through CrashInDebug by every method that finds billingClient or mSettings still null,
 * that is, called before create.
 */
private const val NOT_CREATED_YET_ERROR = "Not created yet."
// Billing library 4 lists a purchase's SKUs; a subscription purchase holds one.
private val Purchase.sku: String
    get() = skus.firstOrNull().orEmpty()

/**
 * These aliases are both the list sent to querySkuDetailsAsync and the set whose purchase state
 * queryPurchases reports.
 */
private const val SKU_SUBSCRIPTION_MONTHLY = GooglePlaySku.MONTHLY
private const val SKU_SUBSCRIPTION_ANNUAL = GooglePlaySku.ANNUAL

/**
 * Google Play Billing.
 *
 * This doesn't encapsulate all Google Play Billing library calls, more like just enough to get us subscriptions.
 */
class GooglePlayBilling : IBillingImpl {
    /**
     * Set in create before connecting, because the setup callback reports initialisation through
     * it; calls are skipped while it is null.
     */
    private var mListener: IBillingImplListener? = null
    /**
     * Needed only by isSignatureValid to obtain the public key; null before create makes every
     * signature check fail.
     */
    private var mSettings: ISettingsReader<ESetting>? = null
    /**
     * Filled by onSkuDetailsResponse and keyed by item, so a repeated query overwrites entries.
     * The BillingItemInfo serves getInfo, and the SkuDetails is required by purchase to launch the
     * flow.
     */
    private val mItemsInfo = LinkedHashMap<EBillingItem, Pair<BillingItemInfo, SkuDetails>>()
    /**
     * Null until create; every method that uses it bails out when it is null.
     */
    private var billingClient: BillingClient? = null

    private fun connectToPlayBillingService() {
        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return
        }

        Log.d(TAG, "connectToPlayBillingService")

        // When the client is already ready, nothing is started and no setup callback follows, so
        // SKU details are not queried again from here.
        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    this@GooglePlayBilling.onBillingSetupFinished(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    this@GooglePlayBilling.onBillingServiceDisconnected()
                }
            })
        }
    }

    private fun onBillingSetupFinished(billingResult: BillingResult) {

        // On failure the listener is not told and no SKU query runs, so mItemsInfo stays empty and
        // purchase returns NotReady.
        if (billingResult.responseCode != BillingResponseCode.OK) {
            Log.w(TAG, "Response: ${billingResult.responseCode} ${billingResult.debugMessage}")
            return
        }

        mListener?.onInitialisationFinished()

        Log.d(TAG, "onBillingSetupFinished successfully")

        // Starts the chain: SKU details, then existing purchases.
        querySkuDetails()
    }

    /**
     * Reconnection happens elsewhere: isSubscriptionSupported, queryPurchases and
     * onPurchasesUpdated each call connectToPlayBillingService when they find the service gone.
     */
    private fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")

        // Try to restart the connection on the next request to
        // Google Play by calling the startConnection() method.
    }

    /**
     * In order to make purchases, you need the [SkuDetails] for the item or subscription.
     * This is an asynchronous call that returns a list of [SkuDetails] objects.
     */
    fun querySkuDetails() {
        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return
        }

        // Both SKUs are queried as subscriptions in a single request.
        val skuList = ArrayList<String>()
        skuList.add(SKU_SUBSCRIPTION_MONTHLY)
        skuList.add(SKU_SUBSCRIPTION_ANNUAL)

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        Log.d(TAG, "querySkuDetailsAsync...")
        billingClient.querySkuDetailsAsync(params.build()
        ) { billingResult, skuDetailsList -> onSkuDetailsResponse(billingResult, skuDetailsList) }
    }

    private fun onSkuDetailsResponse(billingResult: BillingResult?, skuDetailsList: List<SkuDetails>?) {
        Log.d(TAG, "onSkuDetailsResponse...")

        // Any early return here also skips queryPurchases, so purchased state is not reported for
        // this round.
        if (billingResult == null) {
            Log.d(TAG, "Billing result is null.")
            return
        }

        if (billingResult.responseCode != BillingResponseCode.OK) {
            Log.w(TAG, "Response: ${billingResult.responseCode} ${billingResult.debugMessage}")
            return
        }

        if (skuDetailsList == null) {
            Log.w(TAG, "No sku details.")
            return
        }

        Log.d(TAG, "Skus on Play: ${skuDetailsList.size}")

        // Process the result.
        for (skuDetails in skuDetailsList) {
            val demonstrationInfo = skuDetails.title + " " + skuDetails.description + " " + skuDetails.price

            Log.d(TAG, "Sku details: ${skuDetails.sku} $demonstrationInfo")

            // SKUs that have no mapped EBillingItem are logged and left out of mItemsInfo.
            val item: EBillingItem? = GoogleBilling3ItemMap.getItem(skuDetails.sku)
            if (item == null) {
                Log.d(TAG, "purchaseResponse - Invalid SKU: ${skuDetails.sku}")
                continue
            }

            // Only subscriptions are queried here.
            val type = EBillingItemType.Subscription

            // The SkuDetails is kept alongside the display info because launchBillingFlow needs
            // the original object.
            mItemsInfo[item] =  Pair(BillingItemInfo(
                    type,
                    skuDetails.title,
                    skuDetails.description,
                    skuDetails.price), skuDetails)
        }

        // Runs even when no SKU mapped, so purchased state is still reported to the listener.
        queryPurchases()
    }

    /**
     * Besides returning the flag, it tells the listener that billing is supported on OK, and
     * starts a reconnect when the service is disconnected.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return false
        }

        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        when (val responseCode = billingResult.responseCode) {
            BillingResponseCode.OK -> {
                mListener?.onBillingSupportedResult(true)
                return true
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Returns false without waiting; the reconnect's setup callback will run
                // querySkuDetails and, through it, queryPurchases again.
                connectToPlayBillingService()
                return false
            }
            else -> {
                Log.w(TAG, "isSubscriptionSupported() error: ${billingResult.responseCode} ${billingResult.debugMessage}")
                return false
            }
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     *
     * New purchases will be provided to onPurchasesUpdated().
     * You still need to check the Google Play Billing API to know when purchase tokens are removed.
     */
    fun queryPurchases() {
        Log.d(TAG, "queryPurchases...")

        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return
        }

        // The result only produces a log line; the method carries on either way, keeping the
        // listener callback and the reconnect as side effects.
        if (!isSubscriptionSupported()) {
            // TODO: Note: We should add subscriptionsUnsupported() to IBillingImplListener if that's a problem.
            Log.w(TAG, "Subscriptions are unsupported.")
        }

        // After reconnecting, the setup callback re-runs the detail query, which calls back into
        // this method, so returning here loses nothing.
        if (!billingClient.isReady) {
            connectToPlayBillingService()
            return
        }

        // Synchronous call; its result carries both the response code and the subscription
        // purchases.
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        val billingResult = result.billingResult
        if (billingResult.responseCode != BillingResponseCode.OK) {
            Log.w(TAG, "Response: ${result.billingResult.responseCode} ${result.billingResult.debugMessage}")
            return
        }

        val purchasesList = result.purchasesList
        if (purchasesList == null) {
            Log.w(TAG, "No purchases.")
            return
        }

        Log.d(TAG, "${purchasesList.size} purchases.")

        val validPurchases: MutableList<Purchase> = ArrayList()

        for (purchase in purchasesList) {
            // States other than PURCHASED and PENDING match no branch and are ignored.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    Log.d(TAG, "It's purchased.")

                    // Purchases whose signature fails are dropped, so their SKU is reported as not
                    // purchased below.
                    if (isSignatureValid(purchase)) {
                        Log.d(TAG, "It's valid.")
                        validPurchases.add(purchase)
                    }
                    else {
                        Log.e(TAG, "It's not valid.")
                    }
                }

                // Pending purchases are not added to validPurchases, so their SKU is reported as
                // not purchased until it completes.
                Purchase.PurchaseState.PENDING -> {
                    // Here you can confirm to the user that they've started the pending
                    // purchase, and to complete it, they should follow instructions that
                    // are given to them. You can also choose to remind the user in the
                    // future to complete the purchase if you detect that it is still
                    // pending.
                    Log.fail(TAG, "We have a pending purchase...")
                }
            }
        }

        // Every SKU gets a state report, true or false, so the listener can also clear a lapsed
        // subscription. For example, one valid monthly purchase gives annual false, then monthly
        // true.
        val skusAtStakeHere = listOf(SKU_SUBSCRIPTION_ANNUAL, SKU_SUBSCRIPTION_MONTHLY)

        for (sku in skusAtStakeHere) {
            // The first valid purchase with this SKU wins; an empty skus list yields an empty SKU,
            // which matches neither constant.
            val purchase = validPurchases.firstOrNull { it.sku == sku }
            // Both constants are expected to have a mapping in GoogleBilling3ItemMap; a missing
            // one makes this line throw.
            val item = GoogleBilling3ItemMap.getItem(sku)!!

            if (purchase != null) {
                Log.d(TAG, "Purchased $sku")
                mListener?.onItemPurchasedStateChange(item, true)

                // Only unacknowledged purchases are sent; the acknowledgement runs asynchronously
                // and does not delay the listener callback above.
                if (!purchase.isAcknowledged) {
                    acknowledge(purchase)
                }

                // Update the subscribed user property in Firebase.
                TrialOrPaidHeuristics.setSubscribedUserPropertyInFirebase(purchase)
            }
            else {
                // Reached when no valid purchase has this SKU, whether it was never bought, is
                // pending or failed signature checks.
                Log.d(TAG, "Did not purchase $sku")

                mListener?.onItemPurchasedStateChange(item, false)
            }
        }
    }

    /**
     * Receives the results of launchBillingFlow through the client listener set in create. The
     * analytics codes separate the failure points: 1 null result, 2 disconnected, 3 other non-OK,
     * 4 null list, 5 bad signature, 6 unknown SKU.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {

        if (billingResult == null) {
            Log.d(TAG, "Billing result is null.")
            Analytics.SubscriptionFlow.googlePlayBillingPurchaseUpdateError(1)

            return
        }

        if (billingResult.responseCode == BillingResponseCode.SERVICE_DISCONNECTED) {
            // Try to connect again.
            Log.d(TAG, "Service disconnected.")
            // Reconnecting triggers the detail and purchase queries again, so a purchase that
            // completed meanwhile is still picked up.
            connectToPlayBillingService()
            Analytics.SubscriptionFlow.googlePlayBillingPurchaseUpdateError(2)
            return
        }

        if (billingResult.responseCode != BillingResponseCode.OK) {
            Log.w(TAG, "Response not ok: ${billingResult.responseCode} ${billingResult.debugMessage}")
            Analytics.SubscriptionFlow.googlePlayBillingPurchaseUpdateError(3)
            return
        }

        if (purchases == null) {
            Log.e(TAG, "No purchases.")
            Analytics.SubscriptionFlow.googlePlayBillingPurchaseUpdateError(4)
            return
        }

        // Unlike queryPurchases, this only reports purchases as true and never reports an SKU as
        // not purchased.
        for (purchase in purchases) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {

                    Log.d(TAG, "It's purchased.")

                    if (isSignatureValid(purchase)) {
                        val sku = purchase.sku
                        Log.d(TAG, "It's valid.")
                        val item = GoogleBilling3ItemMap.getItem(sku)
                        // Acknowledgement happens only for mapped SKUs, after the listener and
                        // analytics are told.
                        if (item != null) {
                            mListener?.onItemPurchasedStateChange(item, true)
                            Analytics.SubscriptionFlow.googlePlayBillingPurchaseSuccess()
                            if (!purchase.isAcknowledged) {
                                acknowledge(purchase)
                            }
                        }
                        else {
                            Log.e(TAG, "Unknown sku: $sku")
                            Analytics.SubscriptionFlow.googlePlayBillingPurchaseUpdateError(6)
                        }
                    }
                    else {
                        Log.e(TAG, "It's not valid.")
                        Analytics.SubscriptionFlow.googlePlayBillingPurchaseUpdateError(5)
                    }
                }

                Purchase.PurchaseState.PENDING -> {
                    // Here you can confirm to the user that they've started the pending
                    // purchase, and to complete it, they should follow instructions that
                    // are given to them. You can also choose to remind the user in the
                    // future to complete the purchase if you detect that it is still
                    // pending.
                    Log.fail(TAG, "Received a pending purchase of SKU: ${purchase.sku}")
                }
            }
        }
    }

    /**
     * A failed acknowledgement is only logged; the purchase stays unacknowledged, so the next
     * queryPurchases or purchase update sends it again.
     */
    private fun acknowledge(purchase: Purchase) {
        Log.d(TAG, "Acknowledging ${purchase.sku}")

        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        Log.d(TAG, "acknowledgePurchase...")
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            if (billingResult.responseCode != BillingResponseCode.OK) {
                Log.w(TAG, "Response: ${billingResult.responseCode} ${billingResult.debugMessage}")
                return@acknowledgePurchase
            }
            // Handle the success of the acknowledge operation.
            Log.d(TAG, "Purchase acknowledge acknowledged.")
        }
    }

    /**
     * Takes the key from BriaPublicKeyOnGooglePlay on every call and gives PurchaseVerifier the
     * purchase's original JSON and signature; with no settings it returns false.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        val settings = mSettings
        if (settings == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return false
        }
        val publicKey = BriaPublicKeyOnGooglePlay.getBase64EncodedPublicKey(settings)
        return PurchaseVerifier.verifyPurchase(publicKey, purchase.originalJson, purchase.signature)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////                         START OF IBillingImpl                         ////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    override fun create(appContext: Context, settings: ISettingsReader<ESetting>, listener: IBillingImplListener) {
        Log.d(TAG, "Creating...")
        // Settings are stored before the client exists, so signature checks have a key by the time
        // any purchase callback arrives.
        mSettings = settings

        // Pending purchases are enabled on the client, and every purchase update is routed to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    onPurchasesUpdated(billingResult, purchases)
                }
                .build()
        // Must be set before connecting, since the setup callback reads it.
        mListener = listener
        connectToPlayBillingService()
    }

    /**
     * Returns null until SKU details for the item have arrived, or when its SKU had no mapping.
     */
    override fun getInfo(item: EBillingItem): BillingItemInfo? {
        return mItemsInfo[item]?.first
    }

    /**
     * Ends the connection but keeps the client and cached details; later calls that reach the
     * client find it not ready.
     */
    override fun destroy() {
        Log.d(TAG, "Destroying...")

        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)
            return
        }

        billingClient.endConnection()
    }

    /**
     * OK means only that the billing UI was launched; whether a purchase happened is reported
     * later through onPurchasesUpdated.
     */
    override fun purchase(item: EBillingItem, activityContext: Activity): IBillingImpl.PurchaseResult {

        val billingClient = billingClient
        if (billingClient == null) {
            CrashInDebug.with(TAG, NOT_CREATED_YET_ERROR)

            Analytics.SubscriptionFlow.googlePlayBillingPurchaseNotReady(1)
            return IBillingImpl.PurchaseResult.NotReady
        }

        // Details exist only after a successful setup and SKU query, so a purchase attempted
        // earlier returns NotReady.
        val pair = mItemsInfo[item]
        if (pair == null) {
            CrashInDebug.with(TAG, "No information found in mItemsInfo for $item. mItemsInfo: $mItemsInfo")
            Analytics.SubscriptionFlow.googlePlayBillingPurchaseNotReady(2)
            return IBillingImpl.PurchaseResult.NotReady
        }
        val skuDetails = pair.second

        /*
         * TODO: For list of SKUs to be upgraded, retrieve only valid SKUs.
         */
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

        // Launch the billing flow.
        val result = billingClient.launchBillingFlow(activityContext, billingFlowParams)
        // Logged before the response is checked, so a failed launch records both a start and a
        // failure.
        Analytics.SubscriptionFlow.googlePlayBillingClientFlowStarted()
        if (result.responseCode != BillingResponseCode.OK) {
            Log.w(TAG, "Response: ${result.responseCode} ${result.debugMessage}")
            Analytics.SubscriptionFlow.googlePlayBillingClientFlowFailed()
            return IBillingImpl.PurchaseResult.Fail
        }

        return IBillingImpl.PurchaseResult.OK
    }

    /**
     * Re-runs the purchase query, which reports a state for both SKUs and acknowledges what is
     * still unacknowledged.
     */
    override fun restoreTransactions() {
        // We check at startup, we can also check at this request.
        queryPurchases()
    }

    /**
     * Returns false because the billing library delivers results through the client listener, not
     * through activity results.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The new library doesn't require this.
        return false
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ////////////                          END OF IBillingImpl                          ////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
}
