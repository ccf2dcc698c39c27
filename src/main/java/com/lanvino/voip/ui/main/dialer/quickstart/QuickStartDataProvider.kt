/*
 * Builds the ordered list of quick-start menu entries. Custom entries from settings come first,
 * then built-in actions chosen by the primary account, current call count, network type, phone
 * features and collaboration state. refresh clears and rebuilds the list and runs once at
 * construction. getItems hands out that same mutable list, so its contents change on each later
 * refresh. Each entry is an Item that pairs resolved text and icon with a CoreItem telling custom
 * entries from built-in ones.
 */
package com.lanvino.voip.ui.main.dialer.quickstart

import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.CustomQuickStartMenuItem
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.Log
import com.lanvino.common.util.genband.ssd.GenbandCallMode
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.dialer.starcodes.StarCodesPresenter

class QuickStartDataProvider(
        private val getString: (Int) -> String,
        private val mNetworkStateReceiver: NetworkStateReceiver,
        private val mCollaborationController: CollaborationController,
        private val settings: ISettingsReader<ESetting>,
        private val accounts: IAccounts,
        private val mPhoneController: PhoneController
) {

    companion object {
        private val TAG = QuickStartDataProvider::class.java.simpleName
    }

    /**
     * Text and icon are already resolved here. icon is 0 when a custom entry's icon name is
     * unknown and for built-ins declared with 0.
     */
    class Item(
            val coreItem: CoreItem,
            val text: String,
            @DrawableRes
            val icon: Int
    ) {
        sealed class CoreItem {
            data class EnumItem(val value: EQuickStartItem): CoreItem()
            data class CustomItem(val value: CustomQuickStartMenuItem): CoreItem()
        }
    }

    enum class EQuickStartItem(
            @StringRes
            val stringId: Int,
            @DrawableRes
            val iconId: Int
    ) {
        StartCollabConference(R.string.tCollab_CreateNewConference, R.drawable.quickmenu_startconf),
        ScheduleCollabConference(R.string.tCollab_ScheduleConference, R.drawable.quickmenu_conference_schedule),
        CopyConferenceLinkToClipboard(R.string.tCollab_CopyConferenceLinkToClipboard, R.drawable.qickmenu_copylink),
        VoiceMail(R.string.tVoiceMail, R.drawable.btn_dialpad_voice_mail),
        CallGrabber(R.string.tCallGrabberItem, R.drawable.icon_callgrabber),
        PushToVoip(R.string.tPushToVoIPItem, R.drawable.icon_callvoip),
        MeetMe(R.string.tMeetMeConferenceItem, R.drawable.ic_meet),
        PullCall(R.string.tPullCall, R.drawable.icon_pushcell),
        /**
         * CallBack and PrefixCall declare no drawable; the icon id is 0.
         */
        CallBack(R.string.tCallBack, 0),
        PrefixCall(R.string.tPrefixCall, 0),
        StarCodes(R.string.tStarCodes, R.drawable.icon_star_codes),
    }

    private val mQuickStartItemList = mutableListOf<Item>()
    private val mQuickStartCustomItemsProvider = QuickStartCustomItemsProvider(settings)

    /**
     * Runs after the list and custom provider above are initialized, because Kotlin runs
     * initializers in declaration order. Moving this block above them would make refresh see null
     * fields.
     */
    init {
        refresh()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getItems(): List<Item> = mQuickStartItemList

    fun refresh() {
        mQuickStartItemList.clear()
        // Custom entries are added before built-ins and keep the provider's reversed order.
        mQuickStartCustomItemsProvider.getCustomQuickStartItems().forEach {
            val icon = QuickStartCustomItemIconMap.mapStringToId(it.icon)
            mQuickStartItemList.add(Item(Item.CoreItem.CustomItem(it), it.displayText, icon
                    ?: 0))
        }
        getAvailableQuickStartItems().forEach {
            mQuickStartItemList.add(Item(Item.CoreItem.EnumItem(it), getString(it.stringId), it.iconId))
        }
    }

    /**
     * Built-ins are added in a fixed order that differs from the enum order: MeetMe, CallGrabber,
     * PullCall, CallBack, PrefixCall, StarCodes, the collaboration entries, then VoiceMail.
     * VoiceMail is added unconditionally.
     */
    private fun getAvailableQuickStartItems(): List<EQuickStartItem> {
        val items = mutableListOf<EQuickStartItem>()
        val callCount = mPhoneController.callCount
        val isVoIPOutgoingCallAvailable = mPhoneController.isVoIPOutgoingCallAvailable

        val supportsMeetMe: Boolean
        val supportsCallGrabber: Boolean
        var primaryAccount: Account? = null
        var callingMode: GenbandCallMode? = null

        // meet-me and call grabber depend on what primary account type supports
        var account = accounts.primaryAccount
        // An account that is missing or not registered disables MeetMe and CallGrabber and leaves
        // callingMode null.
        if (account != null && account.state == ERegistrationState.Registered) {
            primaryAccount = account as Account
            supportsCallGrabber = primaryAccount.getBool(EAccountSetting.GenbandAccEnableCallGrabber)
            supportsMeetMe = primaryAccount.getBool(EAccountSetting.GenbandAccEnableMeetMeConference)

            callingMode = getCallingMode(primaryAccount)
        } else {
            supportsMeetMe = false
            supportsCallGrabber = false
            Log.w(TAG, "Primary account is null or not registered!")
        }

        // callingMode is non-null only when the registered-account branch ran, so supportsMeetMe
        // being true guarantees primaryAccount is set for the non-null assertion below.
        if (supportsMeetMe && isVoIPOutgoingCallAvailable && isMeetMeConfAllowed(callingMode)) {
            items.add(EQuickStartItem.MeetMe)
            Log.d(TAG, "meet-me-conference Uri: " + primaryAccount!!.getStr(EAccountSetting.GenbandAccMeetMeConferenceSipUri))
            Log.d(TAG, "meet-me-conference access code: " + primaryAccount.getStr(EAccountSetting.GenbandAccMeetMeAccessCode))
        }
        // in CS calling mode call grabber is offered even when there is no VoIP network available
        if (callCount == 0 && supportsCallGrabber) {
            // && binds tighter than ||, so USE_CS alone is enough. Example: VoIP unavailable with
            // USE_CS offers CallGrabber. VoIP available with NONE does not.
            if (isVoIPOutgoingCallAvailable && callingMode != null && callingMode != GenbandCallMode.MOBILE_DATA_CLIENT_MODE_NONE ||
                    callingMode == GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_CS) {
                items.add(EQuickStartItem.CallGrabber)
            }
        }

        // This check uses the primary account even when it is not registered; it only requires the
        // account to exist and have a non-empty hand-off number.
        if (mPhoneController.isPullCallEnabled && account != null
                && account.getBool(EAccountSetting.PullCallEnabled)
                && !TextUtils.isEmpty(account.getStr(EAccountSetting.HandOffNumber))) {
            items.add(EQuickStartItem.PullCall)
        }
        if (mPhoneController.isCallbackEnabled) {
            items.add(EQuickStartItem.CallBack)
        }
        if (mPhoneController.isPrefixCallingEnabled) {
            items.add(EQuickStartItem.PrefixCall)
        }

        if (StarCodesPresenter.isStarCodesEnabled(mPhoneController)) {
            items.add(EQuickStartItem.StarCodes)
        }

        // Collaboration entries need a non-empty host link. Start is offered outside a conference,
        // or inside one whose monitored conference exists and is not hosted by this user. When a
        // conference call exists but no monitor does, Start is left out while Schedule and Copy
        // link are still added.
        if (mCollaborationController.isCollabAvailable) {
            val hostConferenceLink = settings.getStr(ESetting.CollabHostConferenceLink)
            if (hostConferenceLink.isNotEmpty()) {
                val monitor = mCollaborationController.monitoredConference
                val isInConference = mCollaborationController.hasConferenceCall()
                if (isInConference) {
                    if (monitor != null && !monitor.isHost) {
                        items.add(EQuickStartItem.StartCollabConference)
                    }

                } else {
                    items.add(EQuickStartItem.StartCollabConference)
                }

                items.add(EQuickStartItem.ScheduleCollabConference)
                items.add(EQuickStartItem.CopyConferenceLinkToClipboard)
            }
        }

        items.add(EQuickStartItem.VoiceMail)
        return items
    }

    /**
     * On Wi-Fi the Wi-Fi calling mode is used only if it is enabled for the account; otherwise
     * VoIP is assumed. Every other network type uses the mobile-data calling mode.
     */
    private fun getCallingMode(primaryAccount: Account): GenbandCallMode {
        return if (mNetworkStateReceiver.getActiveNetworkEvent().networkType == NetworkStateReceiver.ENetworkType.WIFI) {
            if (primaryAccount.getBool(EAccountSetting.GenbandAccEnableWifiCM)) {
                GenbandCallMode.fromIntValue(primaryAccount.getInt(EAccountSetting.GenbandAccWifiCallingMode))
            } else {
                GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_VOIP
            }
        } else { // Mobile
            GenbandCallMode.fromIntValue(primaryAccount.getInt(EAccountSetting.GenbandMobileDataCallingMode))
        }
    }

    /**
     * A null mode counts as not allowed, which covers an unregistered primary account.
     */
    private fun isMeetMeConfAllowed(callMode: GenbandCallMode?): Boolean {
        return callMode != null &&
                callMode != GenbandCallMode.MOBILE_DATA_CLIENT_MODE_NONE &&
                callMode != GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_CS
    }
}
