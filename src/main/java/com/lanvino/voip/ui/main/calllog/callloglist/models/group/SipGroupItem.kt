/*
 * Models one call-log row that groups the calls and recordings exchanged with a single SIP party,
 * and answers the row's menu and action requests. It is built from a CallLogEntity. Sub-items are
 * then appended through addContentItem or addRecordItem. matchWithContact resolves the party to a
 * contact. That lookup moves internalContact from NotMatched to Matching, and then to Matched or
 * DoesNotExist. Most menu predicates and bundle builders read that state, so their
 * contact-dependent answers change once the returned Maybe has been subscribed and completes. The
 * call, SMS, IM, transfer and block actions combine the stored number, the domain and the log's
 * account with the current accounts and settings, and report failures as display strings instead
 * of throwing.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import android.content.Context
import android.os.Bundle
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.AndFilter
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.phone.CallBlockingHelper
import com.lanvino.common.controller.phone.CallBlockingItem
import com.lanvino.common.controller.phone.IPhoneCtrlEvents
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.Log
import com.lanvino.common.util.Result
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Validator
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.GenericSubItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.MergedSubGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.SubGroupItem
import com.lanvino.voip.ui.main.calllog.util.isEqual
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter
import io.reactivex.Completable
import io.reactivex.Maybe

/**
 * Mutable row model: items, remoteName, hasRecordItem, the contact state and the UI flags all
 * change after construction, while id, number, date and the account fields stay fixed.
 */
class SipGroupItem : GroupItem {

    constructor(
        entity: CallLogEntity,
        accounts: IAccounts
    ) {
        this.id = GroupItem.createUniqueId(entity)
        this.number = SipAddressUtils.removeDomain(entity.number)
        this.remoteName = entity.remoteName
        this.date = entity.date

        // The account is looked up by the log's logical id, which may no longer exist.
        val account = accounts.getAccount(entity.logicalAccountId)
        // When the account is gone, the username stored in the log entry is used instead, so rows
        // for removed accounts still show an account name.
        this.accountName = account?.getStr(EAccountSetting.AccountName) ?: entity.accountUsername
        this.accountId = entity.logicalAccountId
        this.accountDomain = entity.accountDomain

        this.remoteDomain = entity.getRemoteDomain(accounts)
        // The relative date label is computed once here and never refreshed. It also takes part in
        // equalsByImmutableDataSet, so a rebuilt item whose label has changed compares as
        // different.
        this.relativeElapsedDate = GroupItem.formatDate(entity.date)
    }

    /**
     * Field-by-field constructor behind the copy constructor; it recomputes relativeElapsedDate
     * from date instead of taking the old label.
     */
    private constructor(
        id: String,
        number: String,
        remoteName: String = "",
        date: Long,
        accountName: String = "",
        accountId: String,
        accountDomain: String,
        remoteDomain: String
    ) {
        this.id = id
        this.number = number
        this.remoteName = remoteName
        this.date = date
        this.accountName = accountName
        this.accountId = accountId
        this.accountDomain = accountDomain
        this.remoteDomain = remoteDomain
        this.relativeElapsedDate = GroupItem.formatDate(date)
    }

    /**
     * Copy constructor used by clone: it takes the given contact state and copies the UI flags.
     * Its items list is new, but it holds the same MergedSubGroupItem objects as the source.
     */
    constructor(item: SipGroupItem, contact: GroupContact) : this(
        item.id,
        item.number,
        item.remoteName,
        item.date,
        item.accountName,
        item.accountId,
        item.accountDomain,
        item.remoteDomain
    ) {
        this.internalContact = contact
        this.items.addAll(item.items)
        this.isExpanded = item.isExpanded
        this.isSelected = item.isSelected
        this.hasRecordItem = item.hasRecordItem
        this.isCallButtonVisible = item.isCallButtonVisible
    }

    /**
     * Picks which PhoneController method call() uses. VideoCall also forces the primary account.
     */
    enum class CallAction { AudioCall, PrefixCall, VideoCall, VoiceMail }

    override val type: GroupItem.GroupType = GroupItem.GroupType.DEFAULT

    val id: String
    val number: String
    var remoteName: String
        private set

    val date: Long
    val accountName: String
    val accountId: String
    val accountDomain: String
    val remoteDomain: String

    val relativeElapsedDate: String
    /**
     * Sub-items in insertion order. The first one decides isVoiceMail, the last one supplies
     * entityId, and more than four adds a count prefix in getNumberTypeAndDate.
     */
    val items = mutableListOf<MergedSubGroupItem>()

    override var isCallButtonVisible: Boolean = true
    override var isExpanded: Boolean = false
    override var isSelected: Boolean = false

    /**
     * Set only by addRecordItem and never cleared.
     */
    var hasRecordItem: Boolean = false
        private set

    override fun createdAt(): Long {
        return date
    }

    override fun getUniqueIdentifier(): String {
        return id
    }

    /**
     * Exposes the live mutable items list through a read-only type, so later additions show
     * through it.
     */
    override val subItems: List<SubGroupItem> get() {
        return items
    }

    override val contact: GroupContact get() {
        return internalContact
    }

    /**
     * Xmpp matches give their buddy and local contacts give their sipBuddy, which may be null. Any
     * other result, or no match, gives null.
     */
    override val buddy: Buddy? get() {
        val contact = internalContact.matched()?.contact
        return when (contact) {
            is FindContactResult.Xmpp -> contact.buddy
            is FindContactResult.LocalContact -> contact.sipBuddy
            else -> null
        }
    }

    override val entityId: Long get() {
        // Parses the last sub-item's identifier as a Long. It throws on an empty items list or on
        // a non-numeric identifier.
        return items.last().getUniqueIdentifier().toLong()
    }

    override fun getItemType(): Int = 0

    /**
     * Starts as NotMatched. Only the matchWithContact callbacks, markContactInfoAsDeprecated and
     * the copy constructor replace it.
     */
    private var internalContact: GroupContact = GroupContact.NotMatched()


    /**
     * Adds the contact state and the UI flags on top of the immutable comparison. Two items that
     * differ only in isExpanded are unequal here but equal in equalsByImmutableDataSet.
     */
    override fun equalsByFullDataSet(other: CallLogItemBase): Boolean {
        if (other !is SipGroupItem) {
            return false
        }

        return equalsByImmutableDataSet(other) && internalContact == other.contact && isExpanded == other.isExpanded && isSelected == other.isSelected
                && isCallButtonVisible == other.isCallButtonVisible
    }

    override fun equalsByImmutableDataSet(other: CallLogItemBase): Boolean {
        if (other !is SipGroupItem) {
            return false
        }
        // The sub-item lists are compared through the isEqual helper, and relativeElapsedDate is
        // compared too, so the label text matters.
        return id == other.id
                && date == other.date
                && type == other.type
                && number == other.number
                && accountId == other.accountId
                && remoteName == other.remoteName
                && items.isEqual(other.items)
                && accountName == other.accountName
                && remoteDomain == other.remoteDomain
                && hasRecordItem == other.hasRecordItem
                && accountDomain == other.accountDomain
                && relativeElapsedDate == other.relativeElapsedDate
    }

    override fun clone(): SipGroupItem {
        // The result shares its sub-item objects with this item and receives whatever
        // internalContact.clone() returns as its contact state.
        return SipGroupItem(this, internalContact.clone())
    }

    override fun matchWithContact(
        buddies: Buddies,
        accounts: IAccounts,
        genband: GenbandContactModule?
    ): Maybe<FindContactResult> {
        val match = if (Validator.isValidIpAddress(remoteDomain)) {
            val matchedAccount = accounts.getAccount(object : IAccountsFilter {
                override fun pass(account: Account): Boolean {
                    return account.getUserAtDomain() == "$accountName@$accountDomain"
                }
            })

            if (matchedAccount == null) {
                this.numberWithDomain
            } else "$number@${matchedAccount.getSettingValue(EAccountSetting.Domain)}"
        } else {
            this.numberWithDomain
        }

        // The Maybe is cold: no lookup and no state change happen until it is subscribed. On
        // subscription the state becomes Matching. A found contact gives Matched, and an empty
        // result gives DoesNotExist.
        return Maybe.fromCallable(SipGroupItemContactLookupTask(match)).doOnSubscribe {
            internalContact = GroupContact.Matching()
        }.doOnSuccess {
            internalContact = GroupContact.Matched(it)
        }.doOnComplete {
            internalContact = GroupContact.DoesNotExist()
        }.doOnDispose {
            Log.d("SipGroupItem", "doOnDispose")
            // The state is reset only while it is still Matching, so disposing after a success or
            // an empty result keeps the final state. A cancelled lookup returns to NotMatched and
            // can be started again.
            if (internalContact.isMatching) {
                Log.d("SipGroupItem", "was in matching state")
                internalContact = GroupContact.NotMatched()
            }
        }.doOnError {
            Log.d("SipGroupItem", "doOnError")
            // An error is handled the same way as a dispose: a pending match falls back to
            // NotMatched and the error still reaches the subscriber.
            if (internalContact.isMatching) {
                Log.d("SipGroupItem", "was in matching state")
                internalContact = GroupContact.NotMatched()
            }
        }
    }

    override fun markContactInfoAsDeprecated() {
        // After this, every contact-dependent menu answer treats the row as unmatched until
        // matchWithContact runs again.
        internalContact = GroupContact.NotMatched()
    }

    fun addContentItem(item: GenericSubItem) {
        // A sub-item's name replaces remoteName only while no contact is matched and the name is
        // non-empty. For example, adding names Ann, empty and Bob in that order leaves Bob. Items
        // added after a match never change the name.
        if (internalContact.matched() == null && item.remoteName.isNotEmpty() && item.remoteName != remoteName) {
            remoteName = item.remoteName
        }
        items.add(item)
    }

    fun addRecordItem(item: RecordSubItem) {
        // Marks the row as having a recording. The recording goes into the same items list as
        // ordinary calls.
        hasRecordItem = true
        items.add(item)
    }

    fun delete(repo: CallLogRepository, context: Context, settings: Settings): Completable {
        // Builds minimal entities that carry only the id, call type and external id of each
        // sub-item. The repository's delete receives these.
        val entities = items.map {
            CallLogEntity(
                id = it.getUniqueIdentifier().toLong(),
                callType = it.callType,
                externalId = it.externalId
            )
        }

        // Each sub-item's onDeleteRequested is merged, and all must complete before the repository
        // delete starts. If any of them errors, the merge fails and the rows are not deleted. The
        // repository's result value is discarded.
        return Completable.merge(items.map { it.onDeleteRequested(context, settings) })
            .andThen(repo.delete(entities).ignoreElement())
    }

    fun getName(settings: Settings, accounts: IAccounts): String? {
        // Name precedence is the matched contact's display name, then remoteName, then the number.
        var name = internalContact.matched()?.contact?.displayName
        name = name
            ?: if (remoteName.isEmpty()) {
                // For example, with no match, an empty remoteName, number 1001, remote domain
                // pbx:5060 and ShowUriDomain on, the address is built from 1001 and the
                // port-stripped domain. With the setting off, the name is just 1001.
                if (settings.getBool(ESetting.ShowUriDomain)) {
                    SipAddressUtils.getAddress(
                        number,
                        SipAddressUtils.removePort(remoteDomain),
                        false
                    )
                } else {
                    number
                }
            } else remoteName
        return name
    }

    fun isAnonymous(): Boolean {
        // Anonymity is judged on the number together with its domain, not on the bare number.
        return Validator.isAnonymousAddress(numberWithDomain)
    }

    fun isVoiceMail(): Boolean {
        // Only the first sub-item is checked, and an empty items list throws here.
        return items.first().callType == CallType.VOICE_MAIL
    }

    /**
     * Prefers remoteDomain and falls back to accountDomain, with any port removed. For example,
     * number 1001 with an empty remoteDomain and an accountDomain of pbx:5060 gives the address of
     * 1001 at pbx.
     */
    private val numberWithDomain: String
        get() {
            val domain: String? = remoteDomain.ifEmpty { null }

            return SipAddressUtils.getAddress(number, SipAddressUtils.removePort(domain ?: accountDomain))
        }

    fun getNumberForContacts(): String {
        // Purely numeric numbers are used bare, and anything else gets its domain. Dial
        // validation, SMS addressing and the add-contact check all go through this.
        return if (Validator.isNumeric(number))
            number else numberWithDomain
    }

    fun getCallAccount(
        context: Context,
        accounts: IAccounts,
        settings: Settings
    ): Result<Account, String> {
        // With DefaultAccountForHistory on, the log's account is ignored. Otherwise the primary
        // account is used only when the logged account no longer exists.
        val primaryAccount = SipGroupItemPrimaryAccountGetter(accounts, context)
        return if (settings.getBool(ESetting.DefaultAccountForHistory)) {
            primaryAccount()
        } else {
            val account = accounts.getAccount(accountId)
            // An existing logged account that is not Registered fails with the
            // tPrimaryAccountDisabled message rather than falling back to the primary account.
            if (account == null) primaryAccount()
            else if (account.state != ERegistrationState.Registered) return Result.Failure(
                context.getString(R.string.tPrimaryAccountDisabled)
            )
            else Result.Success(account)
        }
    }

    fun call(
        callAction: CallAction,
        ctrl: PhoneController,
        accounts: IAccounts,
        settings: Settings, context: Context
    ): String? {
        // The number must pass either the user-name check or the phone-number check. If it fails
        // both, an error string is returned and the controller is never touched.
        if (!Validator.isValidUserName(getNumberForContacts()) && !Validator.isValidPhoneNumber(
                getNumberForContacts()
            )
        ) {
            return context.getString(R.string.tDialNumberIncorrect1)
        }

        var result = true
        var account: Account? = null

        // Video calls always use the primary account, whatever account the row's calls went
        // through. When there is no primary account, the call stops with an error.
        if (callAction == CallAction.VideoCall) {
            account = accounts.getPrimaryAccount()
                ?: return context.getString(R.string.tPrimaryAccountDisabled)
        }

        if (account == null) {
            val getAccountResult = getCallAccount(context, accounts, settings)

            // A Failure ends the method with its message, so account is non-null afterwards.
            account = when (getAccountResult) {
                is Result.Success -> getAccountResult.value
                is Result.Failure -> return getAccountResult.value
            }
        }

        // Calls dial the domain-stripped number, not numberWithDomain. VoiceMail ignores the
        // number and counts as a success when callVoiceMail returns non-null.
        result = when (callAction) {
            CallAction.AudioCall -> ctrl.call(
                number, account,
                getName(settings, accounts)
            )
            CallAction.PrefixCall -> ctrl.prefixCall(
                number,
                account,
                getName(settings, accounts)
            )
            CallAction.VideoCall -> ctrl.callVideo(number, account, getName(settings, accounts))
            CallAction.VoiceMail -> ctrl.callVoiceMail(account) != null
        }

        // null means the call was started. Otherwise the controller's last error description is
        // returned, and that description may itself be null.
        return if (!result) {
            ctrl.lastError?.description
        } else null
    }

    fun getNumberInfo(context: Context): String {
        // trim removes the leading space when there is no number type, so the result is just the
        // number.
        return "${this.getNumberType(context)} $number".trim()
    }

    fun getNumberTypeAndDate(context: Context): String {
        val numberType = this.getNumberType(context)
        // For example, a type of Mobile, a date of Yesterday and six sub-items give "(6) Mobile,
        // Yesterday". With no type and three sub-items, the result is just the date label.
        val numberTypeAndDate = if (numberType.isNotEmpty()) "$numberType, $relativeElapsedDate" else relativeElapsedDate

        return if (items.size > 4)
            "(${items.size}) $numberTypeAndDate" else numberTypeAndDate
    }

    // Menu section

    fun isMenuAddContactEnabled(): Boolean {
        // Requires an unmatched, non-anonymous, non-voicemail row with a usable number. The
        // voicemail check needs at least one sub-item.
        return internalContact.matched() == null
                && !isAnonymous()
                && !isVoiceMail()
                && getNumberForContacts().isNotEmpty()
    }

    fun getMenuAddContactBundle(): Bundle {
        // Arguments for the add-contact screen: the domain-stripped number and remoteName prefill
        // the new contact. The contact-type key is a literal string that the reading side must use
        // as well.
        return Bundle(5).apply {
            putSerializable(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_ADD)
            putSerializable("ContactEditPresenter.CONTACT_TYPE", ContactEditPresenter.ContactType.CONTACTS)
            putString(ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER, number)
            putInt(ContactEditPresenter.KEY_PHONE_TYPE, 12)
            putString(ContactEditPresenter.KEY_DISPLAY_NAME, remoteName)
        }
    }

    fun isMenuViewContactEnabled(): Boolean {
        return internalContact.matched()?.contact is FindContactResult.LocalContact
    }

    fun getMenuViewContactBundle(): Bundle? {
        // null unless the match is a local address-book contact.
        val contact = (internalContact.matched()?.contact as? FindContactResult.LocalContact)?.contact

        return if (contact != null) {
            ContactDisplayScreen.bundleForAndroidContact(contact)
        } else null
    }

    fun isMenuViewFriendEnabled(): Boolean {
        return internalContact.matched()?.contact is FindContactResult.Genband
    }

    fun getViewGenbandFriendBundle(): Bundle? {
        val contact = (internalContact.matched()?.contact as? FindContactResult.Genband)?.friendDataObject

        return if (contact != null) {
            // A friend without a unique identifier yields an empty id rather than null.
            ContactDisplayScreen.bundleForGenbandContact(contact.uniqueIdentifier ?: "")
        } else null
    }

    fun isMenuViewXmppBuddyEnabled(): Boolean {
        return internalContact.matched()?.contact is FindContactResult.Xmpp
    }

    fun getViewXmppBuddyBundle(): Bundle? {
        val contact = (internalContact.matched()?.contact as? FindContactResult.Xmpp)?.buddy

        return if (contact != null) {
            Bundle(1).apply {
                // Only the buddy key is passed; the reading side resolves it.
                putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", contact.buddyKey)
            }
        } else null
    }

    fun isMenuViewSipBuddyEnabled(): Boolean {
        val contact = internalContact.matched()?.contact

        // Requires a local contact that also carries a SIP buddy. A local contact alone enables
        // only the view-contact entry.
        return contact is FindContactResult.LocalContact && contact.sipBuddy != null
    }

    fun getViewSipBuddyBundle(): Bundle? {
        val contact = (internalContact.matched()?.contact as? FindContactResult.LocalContact)?.contact

        return if (contact != null) {
            // Mirrors isMenuViewSipBuddyEnabled: the same contact bundle as view-contact, but only
            // when a SIP buddy exists.
            if ((internalContact.matched()?.contact as? FindContactResult.LocalContact)?.sipBuddy == null) {
                return null
            }

            ContactDisplayScreen.bundleForAndroidContact(contact)

        } else null
    }


    fun isMenuAddToExistingContactEnabled(): Boolean {
        // Unlike isMenuAddContactEnabled, this does not require a non-empty number.
        return !isAnonymous() && !isVoiceMail() && internalContact.matched() == null
    }

    fun getMenuEditContactBundle(contactId: String): Bundle {
        // Edit-screen arguments: the given contact id plus this row's domain-stripped number, with
        // the same phone type value as the add bundle.
        return Bundle(4).apply {
            putSerializable(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_EDIT)
            putString("CONTACT_ID", contactId)
            putString(ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER, number)
            putInt(ContactEditPresenter.KEY_PHONE_TYPE, 12)
        }
    }

    fun isMenuSendSmsEnabled(accounts: IAccounts, settings: Settings, ctrl: LicenseController): Boolean {
        if (isAnonymous() || isVoiceMail()) {
            return false
        }

        // The entry is hidden when the log's account no longer exists, even though
        // getSendSmsBundle can pick another account.
        val account = accounts.getAccount(accountId) ?: return false

        val imsLicensed = ctrl.checkFeature(EFeature.IMPS)
        val smsGloballyEnabled = settings.getBool(ESetting.Sms) && account.getBool(EAccountSetting.IsSMS)
        // The SMS API condition looks at all accounts, not only the one the row belongs to.
        val smsApiAvailable = accounts.getAccounts(SipGroupItemSmsApiAccountsFilter).any()

        return imsLicensed && (smsGloballyEnabled || smsApiAvailable)
    }

    fun getSendSmsBundle(accounts: IAccounts, settings: Settings, context: Context): Result<Bundle, String> {
        // Account choice: start with the primary account. For matched rows, prefer the log's
        // account when it exists and allows SMS. Any enabled SMS API account then overrides both.
        var selectedAccount = accounts.getPrimaryAccount()

        if (internalContact.matched() != null) {
            selectedAccount = accounts.getAccount(accountId)
            if (selectedAccount == null || !selectedAccount.getBool(EAccountSetting.IsSMS)) {
                selectedAccount = accounts.getPrimaryAccount()
            }
        }

        val smsApiAccounts = accounts.getAccounts(SipGroupItemEnabledSmsApiAccountsFilter)
        if (smsApiAccounts.isNotEmpty()) {
            selectedAccount = smsApiAccounts.first()
        }

        // Whichever account was chosen must be Registered and allow SMS. Otherwise a toast message
        // comes back instead of a bundle.
        if (selectedAccount == null || selectedAccount.state != ERegistrationState.Registered || !selectedAccount.getBool(EAccountSetting.IsSMS)) {
            return Result.Failure(context.getString(R.string.tNoBuddiesToastAccountsSMS))
        }

        var nameInApp = getNumberForContacts()
        var conversationType = ChatType.SMS

        // SMS API accounts get the account's dial plan applied and use the SMS_API conversation
        // type. Other accounts send the number as returned by getNumberForContacts.
        if (selectedAccount.type == EAccountType.SmsApi) {
            nameInApp = DialPlanHelper.applyDialPlan(nameInApp, selectedAccount)
            conversationType = ChatType.SMS_API
        }

        val sanitizedNumber = ImpsUtils.getSanitizedSMSNumber(
            PhoneNumber(PhoneNumber.MainType.PHONE_NUMBER, getPhoneTypeForContacts(settings), nameInApp),
            selectedAccount
        )

        val success = Bundle(3).apply {
            putString("KEY_CHAT_ACCOUNT_IDENTIFIER", selectedAccount.identifier)
            putInt("CONVERSATION_TYPE", conversationType.typeId)
            putStringArrayList(
                "SMS_NUMBERS",
                ArrayList<String>().apply {
                    add(sanitizedNumber)
                }
            )
        }

        return Result.Success(success)
    }

    fun isMenuSendImEnabled(accounts: IAccounts, settings: Settings, ctrl: LicenseController): Boolean {
        if (isAnonymous()) {
            return false
        }

        // IM needs a resolved contact. getSendImBundle further needs it to be a local contact with
        // a SIP buddy.
        if (internalContact.matched() == null) {
            return false
        }
        val account = getSipImAccount(accounts) ?: return false

        val imsLicensed = ctrl.checkFeature(EFeature.IMPS)
        val allowSmsOnAccount = account.getBool(EAccountSetting.IsIMPresence)
        val imsGloballyEnabled = settings.getBool(ESetting.ImPresence) && allowSmsOnAccount
        // Voicemail rows stay eligible unless their number equals the account's voicemail number
        // with the domain removed.
        val isVoiceMailNumber = if (isVoiceMail()) number == SipAddressUtils.removeDomain(
            account.getStr(EAccountSetting.VMNumber)
        ) else false

        return imsLicensed && imsGloballyEnabled && !isVoiceMailNumber
    }

    fun getSendImBundle(accounts: IAccounts, context: Context): Result<Bundle, String> {
        // Only checks that an IM account exists; the chosen account is not put in the bundle.
        getSipImAccount(accounts)
            ?: return Result.Failure(context.getString(R.string.tNoBuddiesToastAccountsIM))

        // Xmpp or other matches have no SIP buddy key, so they end in the generic error.
        val buddyId = (internalContact.matched()?.contact as? FindContactResult.LocalContact)?.sipBuddy?.buddyKey

        if (buddyId == null) {
            return Result.Failure(context.getString(R.string.tErrorOccurredWhilePerformingAction))
        }

        val success = Bundle(2).apply {
            putStringArrayList("BUDDY_IDS", arrayListOf(buddyId))
            putInt("CONVERSATION_TYPE", ChatType.SIP.typeId)
        }

        return Result.Success(success)
    }

    fun isMenuVideoCallEnabled(
        accounts: IAccounts,
        canUseVideoWithAccount: (account: Account) -> Boolean
    ): Boolean {
        return if (isAnonymous()) {
            false
        } else {
            // Falls back to the primary account when the log's account is gone. With no account at
            // all, the result is false.
            val account = accounts.getAccount(accountId) ?: accounts.getPrimaryAccount()

            account?.run {
                // Hidden when the account has AlwaysOfferVideo set, for voicemail rows, and when
                // the caller's predicate rejects the account.
                canUseVideoWithAccount(this)
                && getBool(EAccountSetting.AlwaysOfferVideo).not()
                && isVoiceMail().not()

            } ?: false
        }
    }

    fun isMenuTransferCallEnabled(
        collab: CollaborationController,
        phoneCtrl: PhoneController,
        settings: Settings
    ): Boolean {
        // Conditions are checked in order, and the first match returns false. Transfer is offered
        // only with exactly one call, in the in-call state, with transfer visible and not
        // disabled, and with no conference.
        return when {
            ClientConfig.get().getGuiVisibility(EGuiElement.CallControlTransfer) == EGuiVisibility.Hidden -> false
            collab.hasConferenceCall() -> false
            isAnonymous() -> false
            phoneCtrl.getCallCount() != 1 -> false
            phoneCtrl.getPhoneState() != IPhoneCtrlEvents.EPhoneState.eInCall -> false
            settings.getBool(ESetting.DisableCallTransfer) -> false
            else -> true
        }
    }

    fun isMenuPrefixCallEnabled(phoneCtrl: PhoneController): Boolean {
        return phoneCtrl.isPrefixCallingEnabled && !isVoiceMail() && !isAnonymous()
    }

    fun onMenuTransferCall(ctrl: PhoneController, accounts: IAccounts, context: Context): String? {
        // The call count is checked again because the call state can change between showing the
        // menu and choosing the item.
        if (ctrl.getCallCount() != 1) {
            return context.getString(R.string.tPhoneTabTransferNotPossible)
        }

        val call = ctrl.getCallListCopy().first()

        if (call.isTransferPossible()) {
            var error: String? = null
            val account = accounts.getAccount(accountId)

            if (account != null) {
                // The transfer targets the domain-qualified address and uses the log's account,
                // not the primary one. The method returns null when the transfer was requested.
                ctrl.transfer(call.callId, numberWithDomain, account)
            } else {
                error = context.getString(R.string.tPhoneTabTransferNotPossible)
            }

            return error
        }

        return context.getString(R.string.tPhoneTabTransferNotPossible)
    }

    /**
     * Block and unblock take the same conditions with opposite shouldAddCallBlockingItem results,
     * so at most one of them is offered at a time.
     */
    fun isMenuBlockOperationAllow(settings: Settings): Boolean {
        return settings.getBool(ESetting.CallBlockingFeature)
                && settings.getBool(ESetting.SupportsCallBlockUserEntries)
                && BriaGraph.callBlockingHelper.shouldAddCallBlockingItem(numberWithDomain)
                && !isAnonymous()
                && !isVoiceMail()
    }

    fun isMenuUnBlockOperationAllow(settings: Settings): Boolean {
        return settings.getBool(ESetting.CallBlockingFeature)
                && settings.getBool(ESetting.SupportsCallBlockUserEntries)
                && !BriaGraph.callBlockingHelper.shouldAddCallBlockingItem(numberWithDomain)
                && !isAnonymous()
                && !isVoiceMail()
    }

    fun onMenuBlock(ctrl: CallBlockingHelper, context: Context): String {
        // Entries are keyed by numberWithDomain, the same key the menu checks and onMenuUnBlock
        // use. A false return is reported as the blocked-number limit having been reached.
        return if (ctrl.addCallBlockingItem(CallBlockingItem(numberWithDomain, false))) {
            context.getString(R.string.tSuccessfullyBlockNumber)
        } else {
            context.getString(R.string.tReachedBlockedNumbers)
        }
    }

    fun onMenuUnBlock(ctrl: CallBlockingHelper) {
        ctrl.removeCallBlockingItem(numberWithDomain)
    }

    fun getActionPickerBundle(
        account: Account,
        settings: Settings
    ): Bundle {
        return Bundle(4).apply {
            // The account is passed by id; the contact name is added only for matched rows.
            putInt("KEY_SELECTED_ACCOUNT", account.id)
            val number = PhoneNumber(
                PhoneNumber.MainType.PHONE_NUMBER,
                getPhoneTypeForContacts(settings),
                numberWithDomain
            )
            // also returns the non-null contact, so the fallback after ?: runs only when there is
            // no match. A matched contact's stored number is preferred when it compares equal to
            // numberWithDomain.
            internalContact.matched()?.contact?.also {
                putString("KEY_CONTACT_NAME", it.displayName)
                val phoneNumber =
                    it.numbers.find { pNumber -> SipAddressUtils.compare(numberWithDomain, pNumber.number) }
                putParcelable("KEY_PHONE_NUMBER", phoneNumber ?: number)
            } ?: putParcelable("KEY_PHONE_NUMBER", number)
        }
    }

    private fun getNumberType(context: Context): String {
        // Empty for unmatched rows, or when none of the contact's numbers compares equal to
        // numberWithDomain.
        return internalContact.matched()?.contact?.numbers?.let {
            it.find { number -> SipAddressUtils.compare(numberWithDomain, number.number) }
                ?.getSubTypeString(context)
        }.orEmpty()
    }

    private fun getPhoneTypeForContacts(settings: Settings): Int {
        // Returns -999 when HaveSoftphoneType is on and the domain-qualified number is not purely
        // numeric, and 2 in every other case.
        return if (settings.getBool(ESetting.HaveSoftphoneType) && !Validator.isNumeric(numberWithDomain))
            -999
        else 2
    }

    private fun stripForeignDomain(number: String, domain: String, accountId: Int, accounts: IAccounts): Boolean {
        // Returns true only for a numeric number on an IP or IP:port domain, when the account
        // exists, has StripForeignDomain set and no account matches that domain.
        if (Validator.isNumeric(number) && (Validator.isValidIpAddress(domain) || Validator.isValidIPAddressPortCombination(domain))) {
            val account = accounts.getAccount(accountId) ?: return false

            return if (account.getBool(EAccountSetting.StripForeignDomain)) {
                val accountList = accounts.getAccounts(SipGroupItemDomainAccountsFilter(domain))
                accountList.isEmpty()
            } else false
        }

        return false
    }

    private fun getSipImAccount(accounts: IAccounts): Account? {
        val account = accounts.getAccount(accountId)

        // An existing account with IM presence turned off blocks IM outright, without trying other
        // accounts.
        if (account != null && !account.getBool(EAccountSetting.IsIMPresence)) {
            return null
        }
        // looking for different account with same domain
        return if (account == null || account.state != ERegistrationState.Registered) {
            // The first active SIP IM account on the same domain is preferred. If there is none,
            // the logged account is returned as is, which may be unregistered or null.
            accounts.getAccounts(
                AndFilter.get(
                    AccountsFilter.ACTIVE_SIP_IM,
                    AccountsFilter.DOMAIN(accountDomain),
                )
            ).firstOrNull() ?: account
        } else account
    }
}
