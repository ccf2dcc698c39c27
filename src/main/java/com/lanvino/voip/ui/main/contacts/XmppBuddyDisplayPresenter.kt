/*
 * Holds the data and actions for a screen that shows one XMPP buddy. prepareBuddyData resolves the
 * buddy from a bundle key. setXmppBuddy stores it in mXmppBuddy and also pushes it into a
 * processor that feeds the public flowables. updateData fills ScreenData and fires DATA_UPDATED so
 * the view can read it. While subscribed, a buddy-list observer refreshes, updates presence or
 * leaves the screen, and user actions (calls, IM, PTT, rename, delete) resolve an account before
 * firing events.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.text.TextUtils

import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.contacts.ContactNamesArrangement
import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddyNameFormatter
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttIdentity
import com.lanvino.common.rx.Optional
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Validator
import com.lanvino.voip.R

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Most actions log and return, or do nothing, until prepareBuddyData has set a buddy. startPttCall
 * and showPhoneItemActionsDialog dereference mXmppBuddy with !! instead.
 */
class XmppBuddyDisplayPresenter : AbstractPresenter() {
    // Data
    internal var mBuddyKey: String? = null
    internal var mXmppBuddy: XmppBuddy? = null
    /**
     * Starts with Optional.missing, so a new subscriber sees an empty value before any buddy is
     * set. toSerialized lets onNext be called from the observer thread and the caller's thread
     * without interleaving.
     */
    private val xmppBuddyProcessor: FlowableProcessor<Optional<XmppBuddy>> =
        BehaviorProcessor.createDefault<Optional<XmppBuddy>>(Optional.missing<XmppBuddy>()).toSerialized()
    /**
     * Captured at construction; prepareBuddyData reads the holder again so a later formatter
     * choice is picked up when the screen is prepared.
     */
    private var xmppBuddyNameFormatter = xmppBuddyNameFormatterHolder.getCurrent()

    // Screen data
    val screenData: ScreenData = ScreenData()

    /**
     * Plain mutable holder written by updateData and by the presence callback. The view reads it
     * after DATA_UPDATED or PRESENCE_UPDATED.
     */
    class ScreenData {
        var usernameText: String? = null
        var displayNameText: String? = null
        var contactNameInfoText: String? = null

        var displayNameEditable: Boolean = false
        var phonesVisible: Boolean = false
        // Null until the first updateData; after that it is always a list, empty when the vCard
        // has no numbers.
        var phoneItems: ArrayList<PhoneItem>? = null
        var companyText: String? = null
        var companyVisible: Boolean = false
        var vccsButtonText: String? = null
        var vccsFieldVisible: Boolean = false
        var urlButtonText: String? = null
        var urlFieldVisible: Boolean = false
        var softphoneButtonText: String? = null
        var softphoneFieldVisible: Boolean = false
        var pttButtonVisible: Boolean = false
        // Zero until a presence icon has been assigned.
        var presenceIconResId: Int = 0
        var presenceNoteText: String? = null

        class PhoneItem {
            var type: String? = null
            var number: PhoneNumber? = null
        }
    }

    /**
     * Each of these getters reads BriaGraph on every access rather than caching the dependency.
     */
    private val xmppBuddies get() = BriaGraph.xmppBuddies
    private val buddies get() = BriaGraph.buddies
    private val settings get() = BriaGraph.settings
    private val accounts get() = BriaGraph.accounts
    private val accountRegistrationStateTracker get() = BriaGraph.accountRegistrationStateTracker
    private val singleTouchToCallHelper get() = BriaGraph.singleTouchToCallHelper
    /**
     * Builds a new XmppBuddyDisplayPresenterCanUseVideoWithAccount on each read, and call()
     * invokes it as a function of the account.
     */
    private val canUseVideoWithAccountCheck: (Account) -> Boolean
        get() = XmppBuddyDisplayPresenterCanUseVideoWithAccount(BriaGraph)
    private val phoneCtrl get() = BriaGraph.phoneCtrl
    private val pushToTalk get() = BriaGraph.pushToTalk
    private val pttConversations get() = BriaGraph.pttConversations
    private val teams get() = BriaGraph.teams

    // Latest buddy, debounced so that bursts of updates are handled once
    private val xmppBuddyFlowable: Flowable<Optional<XmppBuddy>>
        get() = xmppBuddyProcessor
            .onBackpressureLatest()
            .debounce(200L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(Schedulers.computation())
    private val toaster get() = BriaGraph.toaster
    private val xmppBuddyNameFormatterHolder get() = BriaGraph.xmppBuddyNameFormatterHolder


//     ──────────────────────────────────────────────────────────────────────────────── Boilerplate ────
    fun validBundle(bundle: Bundle): Boolean {
        // Only checks that the key is present. An empty or unknown id passes here and is rejected
        // later when prepareBuddyData fails to find an XmppBuddy.
        return bundle.containsKey(KEY_BUDDY_ID)
    }

    /**
     * Removal is only attempted when the buddy's account is Registered; otherwise a message is
     * shown instead. GO_UP fires in every case, including when no buddy is set.
     */
    fun handleDeleteBuddy() {
        if (mXmppBuddy != null) {
            val currentAccount = accounts.getAccount(mXmppBuddy!!.key.accountIdentifier)
            if (currentAccount != null && currentAccount.getState() === ERegistrationState.Registered) {
                xmppBuddies.removeBuddy(mXmppBuddy!!)
            } else {
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tNoAccountActive))
            }
        }
        firePresenterEvent(Events.GO_UP)
    }


    override fun onSubscribe() {
        super.onSubscribe()
        // The observer lives in a field, so it stays reachable for as long as the presenter, even
        // though it is attached weakly.
        xmppBuddies.observable.attachWeakObserver(mXmppBuddiesObserver)
    }

    override fun onUnsubscribe() {
        // Detached before super so no callbacks arrive after the presenter has started
        // unsubscribing.
        xmppBuddies.observable.detachObserver(mXmppBuddiesObserver)
        super.onUnsubscribe()
    }

    private val mXmppBuddiesObserver = object : XmppBuddies.IObserver {
        override fun onBuddyListUpdated() {
            // The list may hold new buddy objects, so the buddy is looked up again by the saved
            // key. If the key no longer resolves to an XmppBuddy, the previous buddy and screen
            // data are kept.
            if (mBuddyKey != null) {
                val newConversation = buddies.getBuddyByNewKey(mBuddyKey ?: "")
                if (newConversation is XmppBuddy) {
                    setXmppBuddy(newConversation)
                    updateData()
                }
            }
        }

        // Matches by key rather than identity, because the list can replace buddy objects. Only
        // the two presence fields are touched, and PRESENCE_UPDATED fires instead of a full
        // refresh.
        override fun onBuddyPresenceChanged(xmppBuddy: XmppBuddy) {
            if (mXmppBuddy != null && mXmppBuddy!!.key == xmppBuddy.key) {
                screenData.presenceIconResId = xmppBuddy.presence.status.iconResourceId
                val presenceNote = xmppBuddy.presence.getPresenceNote(context)
                // An empty note leaves the previously shown note text in place; only the icon is
                // always replaced.
                if (!TextUtils.isEmpty(presenceNote)) {
                    screenData.presenceNoteText =presenceNote
                }
                firePresenterEvent(Events.PRESENCE_UPDATED)
            }
        }

        // Leaves only when the removed buddy is the one shown. The events fire before the buddy is
        // cleared, and clearing then emits missing on the processor.
        override fun onBuddyRemoved(xmppBuddy: XmppBuddy) {
            if (mXmppBuddy == null || mXmppBuddy!!.key != xmppBuddy.key) {
                return
            }
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tBuddyDeleted))
            firePresenterEvent(Events.GO_UP)
            setXmppBuddy(null)
        }
    }

    enum class Events : IPresenterEventTypeEnum {
        DATA_UPDATED,
        PRESENCE_UPDATED,
        SHOW_MESSAGE_SHORT,
        SHOW_MESSAGE_LONG,
        SHOW_PHONE_ITEM_ACTIONS_DIALOG,
        GO_TO_IM_CONVERSATION,
        GO_UP
    }


    /**
     * Returns false when the key does not resolve to an XmppBuddy; the buddy and stream are then
     * left unchanged and no vCard is requested. mBuddyKey is stored either way, so a later
     * onBuddyListUpdated can still resolve it.
     */
    fun prepareBuddyData(arguments: Bundle): Boolean {
        mBuddyKey = arguments.getString(KEY_BUDDY_ID, "")
        val buddy = buddies.getBuddyByNewKey(mBuddyKey ?: "")
        if (buddy !is XmppBuddy) {
            Log.e(TAG, "specified mXmppBuddy == $buddy")
            return false
        }
        // Read again before the first fill, so the display-name fields use the current formatter.
        xmppBuddyNameFormatter = xmppBuddyNameFormatterHolder.getCurrent()
        setXmppBuddy(buddy)
        updateData()
        // Requested after the first fill, so vCard-derived fields start empty. They are filled by
        // a later updateData, such as the one run from onBuddyListUpdated.
        xmppBuddies.fetchVCard(buddy.key)
        return true
    }

    /**
     * Every buddy change goes through here so the field and the flowables stay in step; assigning
     * mXmppBuddy directly would leave the stream stale.
     */
    private fun setXmppBuddy(xmppBuddy: XmppBuddy?) {
        mXmppBuddy = xmppBuddy
        xmppBuddyProcessor.onNext(Optional.fromNullable(xmppBuddy))
    }

    val xmppBuddy: XmppBuddy?
        get() = mXmppBuddy

    private fun getStringForDisplayAsField(xmppBuddy: XmppBuddy): String {
        return xmppBuddyNameFormatter.formatNameForDisplay(xmppBuddy).toString()
    }

    private fun updateData() {
        // The fill runs inside a Runnable handed to offloadLightWork, and the view is told through
        // DATA_UPDATED at the end.
        offloadLightWork(Runnable {
            // Snapshots the buddy once so a concurrent setXmppBuddy(null) cannot change it partway
            // through the fill.
            val xmppBuddy = mXmppBuddy;
            if(xmppBuddy == null) {
                Log.e(TAG, "mXmppBuddy is null!")
                return@Runnable
            }

            screenData.contactNameInfoText = getContactNameInfo(xmppBuddy)
            screenData.usernameText = getUsername(xmppBuddy)
            screenData.displayNameText = getStringForDisplayAsField(xmppBuddy);
            // Renaming is offered only while the buddy's account is Registered, checked at fill
            // time.
            screenData.displayNameEditable = accountIsRegistered

            val vCard = xmppBuddy.vCard

            // organization may itself be null; isNullOrEmpty on the next line covers both null and
            // empty.
            screenData.companyText = if (vCard != null) vCard.organization else ""
            screenData.companyVisible = !screenData.companyText.isNullOrEmpty()

            screenData.vccsButtonText = vCard?.collab ?: ""
            screenData.urlButtonText = vCard?.url ?: ""
            screenData.softphoneButtonText = if (vCard != null) vCard.softphone else ""

            screenData.softphoneFieldVisible = !screenData.softphoneButtonText.isNullOrEmpty()
            // Needs both one-to-one PTT enabled and a non-empty softphone value. For example, with
            // PTT enabled but no vCard, the text is "" and the button stays hidden.
            screenData.pttButtonVisible = pttVisible() && !screenData.softphoneButtonText.isNullOrEmpty()

            // Both the user setting and the feature flag must be true before the collaboration
            // field can show.
            val collaborationEnabled = settings.getBool(ESetting.CollaborationEnabled) && settings.getBool(ESetting.FeatureCollaboration)
            screenData.vccsFieldVisible = collaborationEnabled && !screenData.vccsButtonText.isNullOrEmpty()
            screenData.urlFieldVisible = !screenData.urlButtonText.isNullOrEmpty()

            val presence = xmppBuddy.presence
            // Without presence, the Unknown status supplies both the icon and the note text.
            if(presence != null) {
                screenData.presenceIconResId = presence.status.iconResourceId
                screenData.presenceNoteText = presence.getPresenceNote(context)
            } else {
                screenData.presenceIconResId = EPresenceStatus.Unknown.iconResourceId
                screenData.presenceNoteText = EPresenceStatus.Unknown.getString(context)
            }

            val phoneList = vCard?.phoneList
            screenData.phonesVisible = !phoneList.isNullOrEmpty()
            screenData.phoneItems = getPhoneItems(phoneList);

            firePresenterEvent(Events.DATA_UPDATED)
        })
    }

    fun pttVisible() = pushToTalk.isOneToOneEnabled

    /**
     * Builds one item per vCard number. The label is the first type in the set, or Cell when the
     * set is empty; which type comes first follows the set's iteration order.
     */
    private fun getPhoneItems(phoneList: List<VCardPhoneNumber>?): ArrayList<ScreenData.PhoneItem> {
        val result = arrayListOf<ScreenData.PhoneItem>()
        phoneList?.forEach { (numberText: String, types: Set<VCardPhoneNumber.Type>, isPreferred: Boolean) ->
            val type = types.firstOrNull() ?: VCardPhoneNumber.Type.Cell
            var typeText = context.getString(type.stringRes);
            // For a preferred number, tPreferred is appended in parentheses after colons are
            // removed, it is trimmed and lowercased. If the resource reads "Preferred:", the label
            // becomes "Work (preferred)". When the cleaned text is empty, nothing is appended.
            if (isPreferred) {
                typeText = typeText + if (TextUtils.isEmpty(context.getString(R.string.tPreferred)
                        .replace(":", "").trim { it <= ' ' }.lowercase(Locale.getDefault())))
                    ""
                else
                    " (" + context.getString(R.string.tPreferred).replace(":", "").trim { it <= ' ' }.lowercase(Locale.getDefault()) + ")";
            }

            val phoneItem = ScreenData.PhoneItem()
            phoneItem.type = typeText;
            phoneItem.number = PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, numberText);
            result.add(phoneItem);
        }
        return result;
    }

    /**
     * With a vCard, the name is formatted in the order given by the ContactDisplayOrder setting.
     * With no vCard, or when formatting gives an empty string, it falls back to the same display
     * name shown in the name field.
     */
    private fun getContactNameInfo(xmppBuddy: XmppBuddy): String {
        val contactNameInfo = if((xmppBuddy.vCard != null)) {
            val namesArrangement = ContactNamesArrangement.fromRawIntValue(settings.getInt(ESetting.ContactDisplayOrder))
            XmppBuddyNameFormatter.formatNameFromVCard(xmppBuddy.vCard, namesArrangement, null).toString()
        } else ""
        return if (contactNameInfo.isEmpty()) getStringForDisplayAsField(xmppBuddy) else contactNameInfo
    }


    /**
     * Team buddies show the raw JID with its domain removed; every other buddy shows the full raw
     * JID.
     */
    private fun getUsername(xmppBuddy: XmppBuddy): String {
        val buddyUser = xmppBuddy.key.jid.rawValue
        return if (teams.isBuddyFromTeam(xmppBuddy)) {
            SipAddressUtils.removeDomain(buddyUser)
        } else {
            buddyUser
        }
    }

    /**
     * False when no buddy is set, so a missing buddy is not treated as a team buddy.
     */
    private val isHardwired: Boolean
        get() {
            val buddy = mXmppBuddy
            return buddy != null && teams.isBuddyFromTeam(buddy)
        }

    private val isHardwiredFlowable: Flowable<Boolean>
        get() = xmppBuddyFlowable
            .map { maybeXmppBuddy -> maybeXmppBuddy.hasValue && teams.isBuddyFromTeam(maybeXmppBuddy.value) }
            .doOnNext(XmppBuddyDisplayPresenterIsHardwiredLogger)

    val buddyObjectExists: Boolean
        get() = mXmppBuddy != null

    /**
     * With no buddy set, accountIsRegistered is false, so the screen counts as read-only.
     */
    val isReadOnly: Boolean
        get() = isHardwired || !accountIsRegistered

    private val isReadOnlyFlowable: Flowable<Boolean>
        get() {
            return Flowables.combineLatest(
                    isHardwiredFlowable,
                    accountIsRegisteredFlowable
            )
                    .observeOn(Schedulers.computation())
                    .map(XmppBuddyDisplayPresenterIsReadOnlyMapper)
        }

    private val accountFlowable: Flowable<Optional<Account>>
        get() = xmppBuddyFlowable
            .map { maybeXmppBuddy ->
                val account: Account? = if (maybeXmppBuddy.hasValue) accounts.getAccount(
                    maybeXmppBuddy.value.key.accountIdentifier
                ) else null
                Optional.fromNullable<Account>(account)
            }

    private val accountIsRegisteredFlowable: Flowable<Boolean>
        get() = accountFlowable
            .switchMap { maybeAccount ->
                if (maybeAccount.hasValue) accountRegistrationStateTracker.trackAccountState(maybeAccount.value) else Flowable.just(
                    ERegistrationState.Unregistered
                )
            }
            .map(XmppBuddyDisplayPresenterIsRegisteredMapper)
            .doOnNext(XmppBuddyDisplayPresenterAccountRegisteredLogger)

    /**
     * Synchronous check against the account's current state. It gives false when there is no
     * buddy, the account is unknown, or its state is anything but Registered.
     */
    private val accountIsRegistered: Boolean
        get() {
            val accountIdentifier = mXmppBuddy?.key?.accountIdentifier
            val account = if (accountIdentifier != null) accounts.getAccount(accountIdentifier) else null
            return (account != null) && account.getState() === ERegistrationState.Registered
        }


    /**
     * Packs the chosen account id, the buddy's display name and the number into the event bundle,
     * so the dialog can act without reaching back into the presenter.
     */
    private fun showPhoneItemActionsDialog(
        phoneNumber: PhoneNumber,
        account: Account
    ) {
        val data = Bundle()
        data.putInt("KEY_SELECTED_ACCOUNT", account.getId())
        data.putString("KEY_CONTACT_NAME", mXmppBuddy!!.formattedNames.nameForDisplay)
        data.putParcelable("KEY_PHONE_NUMBER", phoneNumber)
        firePresenterEvent(Events.SHOW_PHONE_ITEM_ACTIONS_DIALOG, data)
    }

    /**
     * The input is sanitized first; an empty result shows a short message and places no call. Only
     * audio calls report the analytics click. A failed call shows the phone controller's last
     * error description, which may be null.
     */
    private fun callNumber(input: String, type: CallType, account: Account) {
        if(mXmppBuddy == null) {
            Log.e(TAG, "mXmppBuddy is null!")
            return
        }

        val sanitizedInput = Validator.getSanitizedPhoneNumber(input)
        if (TextUtils.isEmpty(sanitizedInput)) {
            Log.e(TAG, "Invalid number dialed")
            firePresenterEvent(Events.SHOW_MESSAGE_SHORT, getString(R.string.tInvalidNumberDialed))
        } else {
            val displayName: String = mXmppBuddy!!.formattedNames.nameForDisplay
            val success: Boolean
            when (type) {
                CallType.AudioCall -> {
                    BIAnalytics.get().reportUIClick("dial-from-Buddy-details")
                    success = phoneCtrl.call(sanitizedInput, account, displayName)
                }
                CallType.PrefixCall -> success = phoneCtrl.prefixCall(sanitizedInput, account, displayName)
                CallType.VideoCall -> {
                    success = phoneCtrl.callVideo(sanitizedInput, account, displayName)
                }
            }
            if (!success) {
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, phoneCtrl.getLastError()?.getDescription())
            }
        }
    }

    /**
     * IM is opened only for a Registered account of type Xmpp. The bundle carries a single buddy
     * key in the new key format, plus the XMPP chat type id.
     */
    fun sendImButtonClicked() {
        if(mXmppBuddy == null) {
            Log.e(TAG, "mXmppBuddy is null!")
            return
        }

        val currentAccount = accounts.getAccount(mXmppBuddy!!.key.accountIdentifier)
        // An unregistered or non-XMPP account gets the same no-account message.
        if (currentAccount != null && currentAccount.getState() === ERegistrationState.Registered && currentAccount.getType() === EAccountType.Xmpp) {
            val bundle = Bundle()
            val ids = ArrayList<String>()
            ids.add(BuddyKeyUtils.getNewBuddyKey(mXmppBuddy))
            bundle.putStringArrayList("BUDDY_IDS", ids)
            bundle.putInt("CONVERSATION_TYPE", ChatType.XMPP.typeId)
            firePresenterEvent(Events.GO_TO_IM_CONVERSATION, bundle)
        } else {
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tNoAccountActive))
        }
    }

    /**
     * Three candidates are considered: the account whose domain matches the number, the primary
     * account, and the account chosen by the SMS-API filter. An error is shown only when the rules
     * below leave no candidate.
     */
    fun phoneItemClicked(phoneNumber: PhoneNumber) {
        var account: Account? = accounts.getAccount(AccountsFilter.DOMAIN(SipAddressUtils.getDomain(phoneNumber.number)))
        val defaultAccount: Account? = accounts.getPrimaryAccount()
        val smsApiAccount: Account? = accounts.getAccount(XmppBuddyDisplayPresenterRegisteredSmsApiAccountFilter)

        if(account == null && defaultAccount == null && smsApiAccount == null) {
            firePresenterEvent(Events.SHOW_MESSAGE_SHORT, getString(R.string.tNoActiveAccount))
            return
        }

        // Hardwired comes from the primary account's setting and is false when there is no
        // primary.
        val hardwired = (defaultAccount != null) && defaultAccount.getBool(EAccountSetting.Hardwired)

        // A domain match is kept when the primary is hardwired or is that same account. Otherwise
        // the primary is used, or the SMS-API account if there is no primary. For example, a
        // number matching account A while primary B is not hardwired is called through B.
        if (account != null) {
            if (hardwired || account == defaultAccount) {

            } else {
                if (defaultAccount == null) {
                    if (smsApiAccount == null) {
                        firePresenterEvent(Events.SHOW_MESSAGE_SHORT, getString(R.string.tNoActiveAccount))
                        return
                    } else {
                        account = smsApiAccount
                    }
                } else {
                    account = defaultAccount
                }
            }
        } else {
            // Without a domain match, the primary is used unless it is hardwired or absent. In
            // those cases the SMS-API account is used, or the error is shown if that is missing
            // too.
            if (hardwired || defaultAccount == null) {
                if (smsApiAccount == null) {
                    firePresenterEvent(Events.SHOW_MESSAGE_SHORT, getString(R.string.tNoActiveAccount))
                    return;
                } else {
                    account = smsApiAccount
                }
            } else {
                account = defaultAccount
            }
        }

        call(phoneNumber, account)
    }

    /**
     * Uses the account from the hardwired filter and the softphone text from screenData, so
     * updateData must have filled that text before this is called.
     */
    fun callSoftphone() {
        val account = accounts.getAccount(XmppBuddyDisplayPresenterHardwiredAccountFilter)
        if (account == null) {
            firePresenterEvent(Events.SHOW_MESSAGE_SHORT, getString(R.string.tNoActiveAccount))
        } else {
            call(PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, -999, screenData.softphoneButtonText!!), account)
        }
    }

    /**
     * With single-touch calling, the call is placed at once: video when the account allows it,
     * otherwise audio. Without it, the actions dialog opens. This path never chooses PrefixCall.
     */
    private fun call(phoneNumber: PhoneNumber, account: Account) {
        if (singleTouchToCallHelper.shouldCallOnSingleTouch(account)) {
            val callType: CallType = if (canUseVideoWithAccountCheck.invoke(account)) CallType.VideoCall else CallType.AudioCall
            callNumber(phoneNumber.number, callType, account)
        } else {
            showPhoneItemActionsDialog(phoneNumber, account)
        }
    }

    /**
     * The local val shadows the field so the null check smart-casts it.
     */
    fun saveChanges(displayName: String) {
        var mXmppBuddy = mXmppBuddy;
        if(mXmppBuddy == null) {
            Log.e(TAG, "mXmppBuddy is null!")
            return
        }

        // Compares against the same formatted name shown in the field, so the edit is sent only
        // when the user actually changed the text.
        val originalName: String = getStringForDisplayAsField(mXmppBuddy);
        if (originalName != displayName) {
            xmppBuddies.editBuddyName(this.mXmppBuddy!!, displayName)
        }
    }

    /**
     * The JID falls back to an empty string when no key is available.
     */
    fun startPttCall() {
        val displayName = mXmppBuddy!!.formattedNames.nameForDisplay
        val jid = mXmppBuddy?.key?.jid?.rawValue ?: ""
        val pttIdentity = PttIdentity(PttIdentity.Type.Xmpp, jid, displayName)
        pttConversations.openDialogForOneToOne(pttIdentity);
    }

    /**
     * Built from the debounced buddy stream, so a missing buddy is passed to the mapper as well.
     */
    val emails: Flowable<List<String>>
        get() = xmppBuddyFlowable
            .observeOn(Schedulers.computation())
            .map(XmppBuddyDisplayPresenterEmailsMapper)

    /**
     * The toast reports whether the request was made, based on the boolean returned by
     * requestPresenceAuthorization. Calling this with no buddy is treated as a debug-only crash.
     */
    fun reRequestPresenceAuthorization() {
        val buddy = mXmppBuddy
        if (buddy != null) {
            val authorizationRequested = xmppBuddies.requestPresenceAuthorization(buddy)
            val messageRes: Int =  if (authorizationRequested) R.string.tRequestSent else R.string.tNoAccountActive
            toaster.toastLongWhenInForeground(getString(messageRes))
        } else {
            CrashInDebug.with(TAG, "No buddy.")
        }
    }

    /**
     * The filter drops missing values, so nothing is emitted until a buddy is set, and nothing is
     * emitted after the buddy is cleared.
     */
    val reRequestPresenceAuthorizationVisible: Flowable<Boolean>
        get() = xmppBuddyFlowable
            .filter(XmppBuddyDisplayPresenterHasBuddyFilter)
            .map(XmppBuddyDisplayPresenterBuddyValueMapper)
            .map(XmppBuddyDisplayPresenterNotSubscribedMapper)

    internal enum class CallType {
        AudioCall, PrefixCall, VideoCall
    }

    companion object {
        /**
         * Bundle key read by validBundle and prepareBuddyData.
         */
        const val KEY_BUDDY_ID: String = "XmppBuddyDisplayPresenter.KEY_BUDDY_ID"
        private const val TAG = "XmppBuddyDisplayPresenter"
    }
}
