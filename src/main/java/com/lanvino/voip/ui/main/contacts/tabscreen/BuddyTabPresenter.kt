/*
 * Backs the buddies tab. It turns the XMPP and SIP buddy streams, the push-to-talk flag, an
 * availability filter and a search query into list items for a grouped or a flat adapter. It also
 * turns long-press menu choices into calls, IM and SMS conversations. Both list getters combine
 * the latest source values, wait out bursts for 200 ms on the computation scheduler, and cache
 * each result in a state object the screen also reads. The screen learns of changes through
 * presenter events. Choosing a number takes two steps: chooseNumberForAction stores the action and
 * buddy, and the chosen number later comes back to sendSms or makeCall.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.Manifest
import android.os.Bundle
import android.text.SpannableString
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.buddy.BuddyAvailability.All
import com.lanvino.common.controller.buddy.accept
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.presence.IBuddyRequestNumberObserver
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttIdentity
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.dataprovider.QueryFilter
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.ChooseNumberOfBuddyPresenter
import com.lanvino.voip.ui.main.contacts.tabscreen.BuddyFlatListAdapter.BaseItem
import com.lanvino.voip.ui.main.contacts.tabscreen.BuddyFlatListAdapter.ListData
import com.lanvino.voip.ui.main.contacts.tabscreen.BuddyGroupAdapter.BaseItemForGroupAdapter
import com.lanvino.voip.ui.main.contacts.tabscreen.BuddyTabPresenter.Events.*
import com.lanvino.voip.ui.main.contacts.tabscreen.BuddyTabPresenter.Mode.*
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BuddyTabPresenter : AbstractPresenter() {
    /**
     * Event types sent to the subscribed screen. SHOW_TOAST carries the message text,
     * SHOW_CONVERSATION carries a Bundle, and both choose-number events carry the Buddy.
     */
    enum class Events : IPresenterEventTypeEnum {
        SHOW_TOAST,
        SETUP_VISIBILITY,
        SHOW_CONVERSATION,
        SHOW_CHOOSE_NUMBER_XMPP_DIALOG,
        SHOW_CHOOSE_NUMBER_SIP_DIALOG,
        MODE_UPDATED,
        REQUESTS_UPDATED
    }

    enum class LongPressMenuAction {
        AUDIO_CALL,
        VIDEO_CALL,
        SEND_IM,
        SEND_SMS
    }

    /**
     * Holds the pending background delete. A new delete disposes it first, so only the latest
     * removal stays subscribed.
     */
    private var deletesipBuddyDisposable: Disposable? = null
    /**
     * Set only when a buddy has several numbers, and read when the number picker returns. Since
     * they are lateinit, reading them before such a choice throws.
     */
    lateinit var longPressMenuAction : LongPressMenuAction
    lateinit var longPressMenuBuddy : Buddy

    enum class Mode {
        FlatList, Grouped
    }

    /**
     * Every assignment fires MODE_UPDATED, even one with the same value, and the screen then
     * rebuilds its adapter.
     */
    var mode: Mode = Grouped
        private set(value) {
            field = value
            firePresenterEvent(MODE_UPDATED)
        }

    /**
     * Each getter reads the graph on every access, so the presenter caches none of these objects.
     */
    private val buddyRequests get() = BriaGraph.buddyRequests
    private val xmppBuddies get() = BriaGraph.xmppBuddies
    private val sipBuddies get() = BriaGraph.sipBuddies
    private val accounts get() = BriaGraph.accounts
    private val settings get() = BriaGraph.settings
    private val teams get() = BriaGraph.teams
    private val toaster get() = BriaGraph.toaster
    private val pushToTalk get() = BriaGraph.pushToTalk
    private val pttConversations get() = BriaGraph.pttConversations
    private val ownPresenceManager get() = BriaGraph.ownPresenceManager
    private val sipBuddyAccounts get() = BriaGraph.sipBuddyAccounts
    private val phoneCtrl get() = BriaGraph.phoneCtrl
    /**
     * A new checker is built on every read.
     */
    private val canUseVideoWithAccount: (Account) -> Boolean get() = BuddyTabPresenterCanUseVideoWithAccount(BriaGraph)

    /**
     * Both processors start with a value (an empty query and All availability), so the list
     * pipelines can emit before the user types or filters. toSerialized lets them be fed from any
     * thread.
     */
    private val searchProcessor: FlowableProcessor<String> = BehaviorProcessor.createDefault("").toSerialized()
    private val buddyAvailabilityProcessor: FlowableProcessor<BuddyAvailability> = BehaviorProcessor.createDefault(All).toSerialized()

    /**
     * Shared with the grouped adapter. expandedGroups is read while building group items, and
     * cachedItems holds the last built list.
     */
    val groupedAdapterState = BuddyGroupAdapter.AdapterState(
            cachedItems = emptyList(), expandedGroups = mutableSetOf(), null)

    /**
     * Ignores both counts and only tells the screen to re-read the request list.
     */
    private val mBuddyRequestNumberObserver: IBuddyRequestNumberObserver = object : IBuddyRequestNumberObserver {
        override fun onBuddyRequestNumberChanged(newRequestCount: Int, allRequestsCount: Int) {
            firePresenterEvent(REQUESTS_UPDATED)
        }
    }

    /**
     * Shared with the flat adapter. cachedData is replaced on each emission of flatListItems and
     * read by the screen for the indexer.
     */
    val flatListAdapterState = BuddyFlatListAdapter.AdapterState(
            BuddyFlatListAdapter.ListData(emptyList(), Sections(emptyList())), null)

    fun toggleMode() {
        mode = when (mode) {
            Grouped -> FlatList
            FlatList -> Grouped
        }
    }


    /**
     * Only the flat list uses the query; the grouped pipeline ignores it.
     */
    fun initSearch(queryForSearch: String) {
        searchProcessor.onNext(queryForSearch)
    }

    /**
     * The buddy is looked up on the calling thread, while removal and the success toast run on the
     * io scheduler. The toast comes after removeBuddy, so if removal throws, only the failure
     * toast appears and the error goes to CrashInDebug.
     */
    fun deleteSipBuddy(contactID: String) {
        val sipBuddy = sipBuddies.getSipBuddyByContactId(contactID)

        deletesipBuddyDisposable?.dispose()

        deletesipBuddyDisposable = Completable.fromRunnable {
            sipBuddies.removeBuddy(sipBuddy)
            firePresenterEvent(SHOW_TOAST, getString(R.string.tContactDeleted))
        }.subscribeOn(Schedulers.io())
                .subscribe(BuddyTabPresenterDeleteSipBuddyCompleteHandler, Consumer { e ->
                    firePresenterEvent(SHOW_TOAST, getString(R.string.tCannotDeleteContact))
                    CrashInDebug.with("BuddyTabPresenter", e)
                }
                )
    }

    /**
     * XMPP buddies always allow IM. A SIP buddy needs a registered account for its server. Any
     * other Buddy subtype throws.
     */
    fun canSendImActiveItem(buddy: Buddy): Boolean {
        val canSendActiveIm: Boolean

        when (buddy) {
            is XmppBuddy -> canSendActiveIm = true
            is SipBuddy -> canSendActiveIm = sipBuddyAccounts.findRegisteredAccountForServer(buddy.key.server).hasValue
            else -> throw RuntimeException("Unexpected buddy type")
        }

        return canSendActiveIm
    }

    /**
     * All four must hold: the SMS feature and the SMS setting are on, the buddy has at least one
     * number, and there is either a SIP account with IsSMS or any SmsApi account. For example, a
     * buddy with numbers but only a SIP account without IsSMS gives false.
     */
    fun isSmsOptionVisible(buddy: Buddy): Boolean {
        val numbers = ChooseNumberOfBuddyPresenter.getNumbers(buddy)
        val hasSipSmsAccount = accounts.accounts.filter { it.type == EAccountType.Sip }.any { it.getBool(EAccountSetting.IsSMS) }
        val hasSmsApiAccount = accounts.accounts.any { it.type == EAccountType.SmsApi }

        return settings.getBool(ESetting.FeatureSms)
                && settings.getBool(ESetting.Sms)
                && !numbers.isEmpty()
                && (hasSipSmsAccount || hasSmsApiAccount)
    }

    fun getAllBuddyAddableAccounts(): List<Account> = accounts.getAccounts(AccountsFilter.ACTIVE_IM_NO_HARDWIRED)

    /**
     * Returns false when no presence is available.
     */
    fun isPresenceStatusOffline(): Boolean {
        val manager = ownPresenceManager.presence
        return manager?.isStatusOffline() ?: false
    }

    fun acceptAllBuddyRequests() {
        buddyRequests.acceptAllBuddyRequests()
    }

    fun declineAllBuddyRequests() {
        buddyRequests.declineAllBuddyRequests()
    }

    /**
     * Opens a conversation with one participant. The chat type is SIP when the buddy key parses as
     * a SIP participant, otherwise XMPP.
     */
    fun sendIm(buddy: Buddy) {
        val args = Bundle()
        val buddyIds = ArrayList<String>()
        buddyIds.add(buddy.buddyKey)
        args.putStringArrayList("BUDDY_IDS", buddyIds)
        args.putInt("CONVERSATION_TYPE", if (Participant(buddy.buddyKey).type === EAccountType.Sip) ChatType.SIP.typeId else ChatType.XMPP.typeId)
        firePresenterEvent(SHOW_CONVERSATION, args)
    }

    fun sendSms(phoneNumber: PhoneNumber?) {

        if (phoneNumber == null) {
            Log.e("BuddyTabPresenter", "sendSms - unexpected case: phoneNumber is null")
            return
        }

        // Without an active SMS account the method returns silently, with no log or toast.
        val smsAccount = accounts.getAccount(AccountsFilter.ACTIVE_SMS) ?: return

        val args = Bundle()
        args.putString("KEY_CHAT_ACCOUNT_IDENTIFIER", smsAccount.identifier)
        val smsNumbers = ArrayList<String>()

        if (smsAccount.type == EAccountType.SmsApi) {
            args.putInt("CONVERSATION_TYPE", ChatType.SMS_API.typeId)
            // For SmsApi accounts the dial plan is applied first and written back into the
            // caller's PhoneNumber, so sanitizing then works on the dialed form.
            val sanitizedNumber = DialPlanHelper.applyDialPlan(phoneNumber.number, smsAccount)
            phoneNumber.number = sanitizedNumber
            smsNumbers.add(ImpsUtils.getSanitizedSMSNumber(phoneNumber, smsAccount))
        } else {
            args.putInt("CONVERSATION_TYPE", ChatType.SMS.typeId)
            smsNumbers.add(ImpsUtils.getSanitizedSMSNumber(phoneNumber, smsAccount))
        }

        args.putStringArrayList("SMS_NUMBERS", smsNumbers)
        firePresenterEvent(SHOW_CONVERSATION, args)
    }

    /**
     * True whenever any primary account exists; its type is not checked.
     */
    val hasPrimarySipAccount: Boolean
        get() = accounts.primaryAccount != null

    fun isAudioCallOptionVisible(buddy: Buddy): Boolean {
        val numbers = ChooseNumberOfBuddyPresenter.getNumbers(buddy)
        return !numbers.isEmpty()
    }

    fun isVideoCallOptionVisible(buddy: Buddy): Boolean {
        val numbers = ChooseNumberOfBuddyPresenter.getNumbers(buddy)
        val hasPrimarySipAccount = hasPrimarySipAccount

        // The short-circuit order keeps canUseVideoWithAccount from being called when there is no
        // primary account.
        return !numbers.isEmpty() && hasPrimarySipAccount && canUseVideoWithAccount(accounts.primaryAccount)
    }

    /**
     * Zero numbers give an error toast. One number acts at once. More than one stores the action
     * and buddy and asks the screen to show the picker.
     */
    fun chooseNumberForAction(buddy: Buddy, action: LongPressMenuAction) {
        val numbers = ChooseNumberOfBuddyPresenter.getNumbers(buddy)

        when {
            numbers.isEmpty() -> {
                Log.e("BuddyTabPresenter", "chooseNumberForAction $action - unexpected case: buddy has no phone numbers")
                firePresenterEvent(SHOW_TOAST, getString(R.string.tPhoneNumberUnavailable))
            }

            numbers.size == 1 -> {
                if (action == LongPressMenuAction.SEND_SMS) {
                    // SMS needs the PhoneNumber object that matches the chosen string, not just
                    // the text.
                    sendSms(ChooseNumberOfBuddyPresenter.getPhoneNumber(numbers.first(), buddy))
                }
                else {
                    makeCall(buddy, numbers.first(), action)
                }
            }

            numbers.size > 1 -> {
                longPressMenuAction = action
                longPressMenuBuddy = buddy
                // The event type separates XMPP from SIP buddies; the buddy itself goes along as
                // event data.
                firePresenterEvent(if (buddy is XmppBuddy) SHOW_CHOOSE_NUMBER_XMPP_DIALOG
                                            else SHOW_CHOOSE_NUMBER_SIP_DIALOG,buddy)
            }
        }
    }

    /**
     * Any type other than VIDEO_CALL places an audio call. On failure the controller's last error
     * is shown as a long toast, or an empty text when there is none.
     */
    fun makeCall(buddy: Buddy, number: String?, type: LongPressMenuAction) {

        if (number == null || number.isBlank()) {
            Log.e("BuddyTabPresenter", "makeCall - unexpected case: number is null or blank!")
            return
        }

        val buddyName = buddy.formattedNames.nameForDisplay
        val result = if (type == LongPressMenuAction.VIDEO_CALL) {
            phoneCtrl.callVideo(number, accounts.primaryAccount, buddyName)
        } else {
            phoneCtrl.call(number, accounts.primaryAccount, buddyName)
        }
        if (!result) {
            val error = phoneCtrl.lastError
            val errorDescription = error?.description ?: ""
            toaster.toastLongWhenInForeground(errorDescription)
        }
    }

    /**
     * For example, one request shows the list but hides the accept/decline-all buttons, while two
     * or more requests show both.
     */
    fun isBuddyRequestRecyclerContainerVisible(): Boolean {
        return getBuddyRequestItems().size > 0
    }

    fun isBuddyRequestButtonsContainerVisible(): Boolean {
        return getBuddyRequestItems().size > 1
    }

    fun subFilterChanged(buddyAvailability: BuddyAvailability) {
        buddyAvailabilityProcessor.onNext(buddyAvailability)
    }

    /**
     * Only child rows can be deleted. An XMPP buddy also needs its account to exist and be
     * Registered; any other buddy passes.
     */
    private fun canDeleteActiveItemInGroupAdapter(baseItemForGroupAdapter: BaseItemForGroupAdapter): Boolean {
        return when (baseItemForGroupAdapter) {
            is BaseItemForGroupAdapter.GroupItem ->
                false
            is BaseItemForGroupAdapter.ChildItem -> {
                val buddy = baseItemForGroupAdapter.buddy
                if (buddy is XmppBuddy) {
                    val account = accounts.getAccount(buddy.key.accountIdentifier) ?: return false
                    account.state === ERegistrationState.Registered
                } else {
                    true
                }
            }
            BaseItemForGroupAdapter.LastItem ->
                false
            BaseItemForGroupAdapter.EmptyItem ->
                false
        }
    }

    /**
     * Returns without waiting, because the processor holds a value from creation.
     */
    fun getBuddyAvailability(): BuddyAvailability {
        return buddyAvailabilityProcessor.blockingFirst()
    }

    /**
     * Each read builds a new pipeline, so two subscribers get independent chains.
     */
    val groupViewItems: Flowable<List<BaseItemForGroupAdapter>>
        get() {
            return combineLatest(
                    pushToTalk.isOneToOneEnabledFlowable(),
                    xmppBuddies.getBuddiesFlowable(),
                    sipBuddies.buddiesFlowable,
                    buddyAvailabilityProcessor)
                    .observeOn(Schedulers.computation())
                    .debounce(200L, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .map { tuple ->
                        val isPttEnabled = tuple.component1()
                        val groupsList = ArrayList<BaseItemForGroupAdapter>()
                        val xmppBuddies = tuple.component2()
                        val sipBuddies = tuple.component3()
                        val buddyAvailability = tuple.component4()



                        // Buddies rejected by the availability filter, and team members, are
                        // dropped before grouping.
                        val list = (xmppBuddies + sipBuddies).filter {
                            buddyAvailability.accept(it)
                        }.filter {
                            !teams.isBuddyFromTeam(it)
                        }

                        // XMPP buddies are grouped by their own group name, with null or empty
                        // names falling back to the Others label. Every SIP buddy goes into one
                        // group titled with the buddies label.
                        val buddiesPerGroup = list.groupBy {
                            if (it is XmppBuddy) {
                                val groupName = it.group
                                if (groupName.isNullOrEmpty()) {
                                    context.getString(R.string.tOthers)
                                }
                                else {
                                    groupName
                                }
                            }
                            else {
                                context.getString(R.string.tSwitchToBuddies)
                            }
                        }

                        val toSortedList = buddiesPerGroup.toList()

                        val groupComparator = BuddyTabPresenterGroupNameComparator<Pair<String, List<Buddy>>>()
                        val childComparator = BuddyTabPresenterBuddySortNameComparator<Buddy>()

                        val list1 = toSortedList.sortedWith(groupComparator)

                        for (entry in list1) {
                            val groupName = entry.first
                            val buddies = entry.second.sortedWith(childComparator)

                            val buddyItems = buddies.map { buddy ->
                                val pttAvailable = isPttEnabled && buddy is XmppBuddy
                                BaseItemForGroupAdapter.ChildItem(
                                        buddy.chatParticipantKey, Avatar.of(buddy),
                                        buddy.presence.status.iconResourceId, buddy.formattedNames.nameForDisplayWithSignifiedSortOrder,
                                        buddy.presence.getPresenceNote(context), pttAvailable
                                ).also { it.buddy = buddy }
                            }

                            val groupItem = BaseItemForGroupAdapter.GroupItem(groupName, buddyItems)

                            groupsList.add(groupItem)

                            // A collapsed group adds only its header; an expanded one adds the
                            // header and then its children. For example, an expanded group of 2
                            // and a collapsed group of 3 give 2 headers plus 2 children. Expansion
                            // is read only when a source emits.
                            if (groupedAdapterState.expandedGroups.contains(groupName)) {
                                groupsList.addAll(groupItem.buddyItems)
                            }
                        }

                        // LastItem ends any non-empty list, which makes 5 items in the example
                        // above. Otherwise the list is a single EmptyItem.
                        if (groupsList.isNotEmpty()) {
                            groupsList.add(BaseItemForGroupAdapter.LastItem)
                        } else {
                            groupsList.add(BaseItemForGroupAdapter.EmptyItem)
                        }

                        groupsList.toList()
                    }
                    .doOnNext { groupedAdapterState.cachedItems = it}
        }

    /**
     * Attached weakly on subscribe and detached on unsubscribe, so request changes reach the
     * screen only while it is subscribed.
     */
    override fun onSubscribe() {
        super.onSubscribe()
        buddyRequests.buddyRequestNumberObservable.attachWeakObserver(mBuddyRequestNumberObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        buddyRequests.buddyRequestNumberObservable.detachObserver(mBuddyRequestNumberObserver)
    }

    fun getBuddyRequestItems(): List<BuddyRequest> {
        return buddyRequests.buddyRequestsList
    }

    /**
     * Flat variant that is also driven by the search query. It filters by availability, team
     * membership and a name match against the query tokens, colors the matches with the brand tint
     * and sorts by sort key.
     */
    val flatListItems: Flowable<ListData>
        get() {
            return combineLatest(
                    pushToTalk.isOneToOneEnabledFlowable(),
                    xmppBuddies.getBuddiesFlowable(),
                    sipBuddies.buddiesFlowable,
                    buddyAvailabilityProcessor,
                    searchProcessor
            )
                    .observeOn(Schedulers.computation())
                    .debounce(200L, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .map { tuple ->
                        val isPttEnabled = tuple.component1()
                        val brandColor = Coloring.decodeColor(settings.getStr(ESetting.ColorBrandTint))
                        val filter = QueryFilter(PackedColor(brandColor))
                        val tokens = QueryFilter.getQueryTokens(tuple.component5())

                        val list = (tuple.component2() + tuple.component3()).filter {
                            tuple.component4().accept(it)
                        }.filter {
                            !teams.isBuddyFromTeam(it)
                        }.filter {
                            filter.isMatch(it.formattedNames.nameForDisplay, tokens)
                        }

                        val list1 = list.map { buddy ->
                            val buddyName = buddy.formattedNames.nameForDisplayWithSignifiedSortOrder
                            val name = filter.colorizeMatchesPossiblyModifyingCharSequence(
                                    SpannableString(buddyName), tokens
                            ) ?: ""
                            val pttAvailable = isPttEnabled && buddy is XmppBuddy

                            val item = BaseItem.BuddyItem(
                                    buddy.chatParticipantKey, Avatar.of(buddy),
                                    buddy.presence.status.iconResourceId, name,
                                    buddy.presence.getPresenceNote(context), pttAvailable
                            ).also {
                                it.buddy = buddy
                                it.sortKey = buddy.formattedNames.nameForSorting
                            }
                            item
                        }.sortedWith(BuddyTabPresenterBuddyItemSortKeyComparator)

                        // Sections come only from the buddies' sort keys, so LastItem adds a row
                        // but no section. An empty result gives just EmptyItem and no sections.
                        if (list1.isNotEmpty()) {
                            val items = list1 + listOf(BaseItem.LastItem)
                            return@map ListData(
                                    items,
                                    Sections(list1.map { it.sortKey })
                            )
                        } else {
                            return@map ListData(
                                    listOf(BaseItem.EmptyItem),
                                    Sections(emptyList())
                            )
                        }
                    }
                    .doOnNext { flatListAdapterState.cachedData = it }
                    .doOnNext { firePresenterEvent(SETUP_VISIBILITY) }
        }

    /**
     * Both permission callbacks open the same one-to-one dialog, keyed by the buddy's raw JID and
     * display name.
     */
    fun startOneAtOnePtt(xmppBuddy: XmppBuddy) {
        val identity = PttIdentity(
                PttIdentity.Type.Xmpp,
                xmppBuddy.key.jid.rawValue,
                xmppBuddy.formattedNames.nameForDisplay)

        mLazy.permissionHelper.executeDependingOnPermission(Manifest.permission.RECORD_AUDIO,
                { pttConversations.openDialogForOneToOne(identity) },
                { pttConversations.openDialogForOneToOne(identity) },
                303,
                getString(R.string.tPermissionMicrophone))
    }
}

private const val TAG = "BuddyTabPresenter"
