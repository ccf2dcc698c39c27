/*
 * Gives the wizard activity its ordered screen list by mapping each WizardManager screen to an
 * EWizardScreenList entry. onCreate takes a snapshot of the manager's list, so a restored activity
 * can rebuild the same screens even if the live list has changed since. Between onSubscribe and
 * onUnsubscribe it listens for coordinated events. When the subscription state changes while
 * subscription licensing is enabled and the app is unlicensed, it fires RESTART_ACTIVITY. It also
 * passes on the requests to kill the app and to mark What's New complete, and reads the wizard
 * backdoor setting.
 */
package com.lanvino.voip.ui.wizard.presenters

import android.os.Bundle
import com.lanvino.common.BriaApplication
import com.lanvino.common.controller.billing.BillingCtrl
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventListener
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.common.wizard.WizardManager
import com.lanvino.common.wizard.WizardManager.Screen
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList

class WizardCoordinatorPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        CLOSE_ACTIVITY,
        RESTART_ACTIVITY
    }

    /**
     * Stays empty until onCreate runs, so getWizardList(true) called before then returns an empty
     * list.
     */
    private var mInitListVisibilities: List<Screen> = emptyList()

    private val settings: ISettings<ESetting> get() = BriaGraph.settings
    private val billingCtrl: BillingCtrl get() = BriaGraph.billingCtrl
    private val licenseController: LicenseController get() = BriaGraph.licenseController
    private val wizardManager: WizardManager get() = BriaGraph.wizardManager

    /**
     * Only subscription state changes are handled; every other event type, including null, goes to
     * the empty else branch.
     */
    private val mCoordinatedEventListener = CoordinatedEventListener { type: CoordinatedEventType?, data: Bundle? ->
        Log.d("WizardCoordinatorPresenter", "Received event $type. Data: $data")
        when (type) {
            CoordinatedEventType.COORDINATED_SUBSCRIPTION_STATE_CHANGED -> if (billingCtrl.isSubscriptionLicensingEnabled) {
                if (!licenseController.isLicensed) {
                    firePresenterEvent(Events.RESTART_ACTIVITY)
                }
            }
            else -> {}
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Snapshot used by getWizardList when the screen is being restored.
        mInitListVisibilities = wizardManager.screens
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Registration here is paired with removal in onUnsubscribe, so events only reach the
        // presenter while it is subscribed.
        BriaGraph.coordinatedEventAggregatorListenerSide.setCoordinatedEventListener(mCoordinatedEventListener)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        BriaGraph.coordinatedEventAggregatorListenerSide.removeCoordinatedEventListener(mCoordinatedEventListener)
    }

    /**
     * Keeps the order of the source list, one screen enum per Screen.
     */
    fun getWizardList(restore: Boolean): List<IScreenEnum> {
        // On restore, use the screen list captured in onCreate
        val needToUseInitList = if (restore) mInitListVisibilities else wizardManager.screens
        return needToUseInitList.map { findScreenEnum(it) }
    }

    /**
     * The when is used as an expression over the Screen enum, so it must be exhaustive: adding a
     * Screen constant without a branch here stops compilation.
     */
    private fun findScreenEnum(s: Screen): EWizardScreenList {
        val screenList: EWizardScreenList =
            when (s) {
                Screen.WIZARD_EULA -> EWizardScreenList.EULA
                Screen.SUBSCRIPTION_PHONE_STATE -> EWizardScreenList.SUBSCRIPTION_PHONE_STATE
                Screen.WIZARD_PHONE_STATE -> EWizardScreenList.PHONE_STATE
                Screen.WIZARD_LOCATION_PERMISSION -> EWizardScreenList.LOCATION_PERMISSION
                Screen.WIZARD_LOCATION_SERVICES -> EWizardScreenList.LOCATION_SERVICES
                Screen.WIZARD_DOZE -> EWizardScreenList.DOZE_MODE
                Screen.WIZARD_CALL_HEAD -> EWizardScreenList.CALL_HEAD
                Screen.WIZARD_MICROPHONE_PERMISSION -> EWizardScreenList.MICROPHONE_PERMISSION
                Screen.WHATS_NEW -> EWizardScreenList.WHATS_NEW
                Screen.WIZARD_SUBSCRIPTION_INTRO -> EWizardScreenList.SUBSCRIPTION_INTRO
                Screen.WIZARD_SUBSCRIPTION -> EWizardScreenList.SUBSCRIPTION
                Screen.WIZARD_DATA_COLLECTION -> EWizardScreenList.DATA_COLLECTION
            }
        return screenList
    }

    fun killApplication() {
        // Throws ClassCastException if the application context is not a BriaApplication; die()
        // runs inside the block passed to post.
        post { (context.applicationContext as BriaApplication).die() }
    }

    fun storeWhatsNewComplete() {
        wizardManager.setWhatsNewComplete()
    }

    /**
     * Reads the WizardBackdoor boolean from settings.
     */
    fun isBackDoorActivated(): Boolean {
        return settings.getBool(ESetting.WizardBackdoor)
    }


}
