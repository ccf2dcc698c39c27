/*
 * Drives the call log list screen by turning call log storage into grouped list rows and answering
 * the view's per-row questions and actions. onCreate builds the row container through the
 * isInTabletMode setter, then subscribes to contact changes and missed-call counts, and starts the
 * main log stream; every emission of that stream replaces the rows in groups and fires
 * DATA_SET_CHANGED. The filter and isInTabletMode properties are shared state whose setters
 * rebuild the stream or swap the container. The view calls position-based methods; each looks up a
 * row of the right kind and answers with a Boolean, a string, or a presenter event carrying a
 * bundle. Contact matching runs lazily as rows are bound, and its subscriptions are tracked per
 * position so recycling or contact changes can cancel them.
 */
package com.lanvino.voip.ui.main.calllog.master

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionType
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.license.LicenseController
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.storage.MediaStoreStorage
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Result
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.CallLogAbstractPresenter
import com.lanvino.voip.ui.main.calllog.CallLogFilter
import com.lanvino.voip.ui.main.calllog.callloglist.list.ExpandableList
import com.lanvino.voip.ui.main.calllog.callloglist.list.FlatList
import com.lanvino.voip.ui.main.calllog.callloglist.list.ListContainer
import com.lanvino.voip.ui.main.calllog.callloglist.mappers.DefaultLogMapper
import com.lanvino.voip.ui.main.calllog.callloglist.mappers.PttLogMapper
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.util.SparseArrayDisposable
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.combineLatest
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

open class CallLogMasterPresenter : CallLogAbstractPresenter(), Buddies.IObserver {

    private val TAG = "CallLogListPresenter"

    /**
     * Holds the long-lived subscriptions and every delete or update operation; once onDestroy
     * disposes it, anything added later is disposed at once.
     */
    private val composite = CompositeDisposable()
    /**
     * Kept apart from composite and only fed by onFilterChanged with the mark-as-read work done
     * when leaving the missed filter.
     */
    private val clearMissedDisposable = CompositeDisposable()
    /**
     * Contact-matching subscriptions keyed by list position, so one row's pending match can be
     * dropped on recycle and all of them dropped on contact changes.
     */
    private val contactUpdateDisposable = SparseArrayDisposable()

    /**
     * The single live subscription to the grouped log stream; restartGetAll disposes it before
     * assigning a new one, so at most one stream feeds groups.
     */
    private var getAllLogsDisposable: Disposable? = null

    /**
     * Each of these getters reads BriaGraph on every access rather than storing a reference.
     */
    private val settings: Settings get() = BriaGraph.settings
    protected val accounts: IAccounts get() = BriaGraph.accounts
    private val collaborationController: CollaborationController get() = BriaGraph.collaborationController
    private val canUseVideoWithAccount: (Account) -> Boolean get() = BriaGraph::canUseVideoWithAccount
    private val licenseController: LicenseController get() = BriaGraph.licenseController
    private val phoneCtrl: PhoneController get() = BriaGraph.phoneCtrl
    private val pttConversations: PttConversations get() = BriaGraph.pttConversations
    private val pushToTalk: PushToTalk get() = BriaGraph.pushToTalk
    private val pttCallLog: PttCallLogRepo get() = BriaGraph.pttCallLog

    protected val callLogRepo: CallLogRepository get() = BriaGraph.callLogRepo
    private val buddies: Buddies get() = BriaGraph.buddies
    /**
     * Nullable and passed as is into contact matching for both SIP and PTT rows.
     */
    private val genband: GenbandContactModule? get() = BriaGraph.genbandContactModule
    private val contacts: ContactsApi get() = BriaGraph.contactsApi

    /**
     * Delegates.observable runs onFilterChanged after every assignment, even one equal to the
     * current value, so each assignment rebuilds the log stream.
     */
    var filter by Delegates.observable(CallLogFilter(CallLogFilter.FilterType.ALL)) { prop, old, new ->
        onFilterChanged(prop, old, new)
    }

    /**
     * Every assignment runs onLayoutTypeChanged, which picks the container type; the first
     * assignment is what creates groups.
     */
    var isInTabletMode by Delegates.observable(false) { prop, old, new ->
        onLayoutTypeChanged(prop, old, new)
    }

    /**
     * Created only by onLayoutTypeChanged; any access before the first isInTabletMode assignment
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var groups: ListContainer

    override fun onCreate() {
        // Must come first: the setter runs onLayoutTypeChanged, which sees groups uninitialized
        // and creates an ExpandableList even though the value is unchanged. Everything below that
        // touches groups relies on this.
        isInTabletMode = false

        // throttleFirst passes the first contact change and drops the rest for one second. For
        // example, emissions at 0 ms, 300 ms and 1200 ms let through 0 ms and 1200 ms. Each
        // surviving one reaches onContactsChanged on the main thread.
        composite += contacts.observable
            .subscribeOn(Schedulers.io())
            .throttleFirst(1, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { onContactsChanged() },
                onError = { CrashInDebug.with(TAG, "ContactsApi.getObservable error", it) },
                onComplete = { Log.w(TAG, "ContactsApi.getObservable complete") }
            )

        // Starts with the SIP unread missed count; the PTT unseen count joins only when the
        // push-to-talk setting is on at creation time.
        val streams = mutableListOf(callLogRepo.countOfUnreadMissedCalls)
        val isPushToTalkFeatureEnabled = settings.getBool(ESetting.FeaturePushToTalk)

        if (isPushToTalkFeatureEnabled) {
            streams.add(pttCallLog.countOfUnseenMissedLogs())
        }

        // Needs groups to exist, because each emission calls groups.replaceWith.
        restartGetAll()

        // No scheduler is applied here, so onNext runs on whichever thread the count streams emit
        // on. Counts from both sources interleave, and distinctUntilChanged compares against the
        // last merged value whatever its source. For example, SIP 2, then PTT 0, then SIP 2 passes
        // 2 twice, since 0 sat between them. Only positive counts get past the filter and switch
        // to the missed tab.
        composite += Flowable.merge(streams)
            .distinctUntilChanged()
            .filter { it > 0 }
            .subscribeBy(
                onNext = {
                    if (filter.type != CallLogFilter.FilterType.MISSED) {
                        // This assignment runs onFilterChanged, which refreshes the tab, clears
                        // focus and restarts the log stream with the missed filter.
                        filter = CallLogFilter(CallLogFilter.FilterType.MISSED)
                        firePresenterEvent(Events.UPDATE_SELECTED_TAB)
                    }
                },
                onError = { CrashInDebug.with(TAG, "CallLogApi.getCountOfUnreadMissedCalls error", it) },
                onComplete = { Log.w(TAG, "CallLogApi.getCountOfUnreadMissedCalls complete") }
            )
        // The parent's onCreate runs only after groups and all streams above are set up.
        super.onCreate()
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Tells the view to show the tab matching the current filter each time it subscribes.
        firePresenterEvent(Events.UPDATE_SELECTED_TAB)
        // Registers weakly for buddy callbacks while a view is subscribed; onUnsubscribe detaches
        // it.
        buddies.getObservable().attachWeakObserver(this)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        buddies.getObservable().detachObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes all four subscription holders; getAllLogsDisposable may be null if onCreate
        // never ran.
        getAllLogsDisposable?.dispose()
        clearMissedDisposable.dispose()
        composite.dispose()
        contactUpdateDisposable.dispose()
    }

    /**
     * Buddy list changes are handled exactly like device contact changes.
     */
    override fun onBuddyListUpdated() = onContactsChanged()

    /**
     * Only the first row whose matched buddy key equals the key BuddyKeyUtils builds for this
     * buddy is marked. The refresh event makes the view rebind it, which lets onGroupBinded match
     * it again.
     */
    override fun onBuddyPresenceChanged(buddy: Buddy) {
        groups.getGroups().firstOrNull { it.buddy?.buddyKey == BuddyKeyUtils.getNewBuddyKey(buddy) }?.let {
            it.markContactInfoAsDeprecated()
            firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
        }
    }

    /**
     * Same lookup as for presence changes. A removed buddy only has its row's contact info marked
     * deprecated; the log row itself stays.
     */
    override fun onBuddyRemoved(buddy: Buddy) {
        groups.getGroups().firstOrNull { it.buddy?.buddyKey == BuddyKeyUtils.getNewBuddyKey(buddy) }?.let {
            it.markContactInfoAsDeprecated()
            firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
        }
    }

    fun getList(): List<CallLogItemBase> = groups.viewList
    fun getFocusPosition(): Int = groups.focusPosition

    /**
     * Called as a SIP row is bound to the view and starts contact matching only if no result
     * exists, the contact is not known to be absent, and no match is already running. Rows of
     * other kinds at this position return at once.
     */
    fun onGroupBinded(position: Int) {
        val item = groups.getGroupItemAt(position) ?: return
        if (item.contact.matched() != null) {
            Log.d(TAG, "MATCHING\u00a0CONTACT Already matched")
            return
        }

        if (item.contact.doesNotExist()) {
            Log.d(TAG, "MATCHING\u00a0CONTACT Not present")
            return
        }

        if (item.contact.isMatching) {
            Log.d(TAG, "MATCHING\u00a0CONTACT Already matching")
            return
        }

        Log.d(TAG, "MATCHING\u00a0CONTACT Matching")

        // Matching runs on the io scheduler with results on the main thread. Both a found value
        // and an empty completion refresh the list, since either changes what the row shows;
        // errors are reported through CrashInDebug.
        val disposable = item.matchWithContact(buddies, accounts, genband)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    CrashInDebug.with(TAG, "callLogTest: index $position, error: $it")
                },
                onSuccess = {
                    firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
                },
                onComplete = {
                    firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
                }
            )

        // Stored under the row's position so onItemRecycled and onContactsChanged can cancel it.
        contactUpdateDisposable.add(position, disposable)
        // Refreshes at once, before the match result arrives, so the row can be redrawn while
        // matching is in progress.
        firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
    }

    /**
     * Same lazy matching as onGroupBinded, but for PTT rows, and errors are only logged here.
     */
    fun onPttGroupBinded(position: Int) {
        val item = groups.getPttGroupItemAt(position) ?: return

        // One-to-many sessions have no single contact to match, so they are never matched.
        if (item.session == PttSessionType.ONE_TO_MANY) {
            return
        }

        if (item.contact.matched() != null) {
            Log.d(TAG, "MATCHING\u00a0CONTACT Already matched")
            return
        }

        if (item.contact.doesNotExist()) {
            Log.d(TAG, "MATCHING\u00a0CONTACT Not present")
            return
        }

        if (item.contact.isMatching) {
            Log.d(TAG, "MATCHING\u00a0CONTACT Already matching")
            return
        }

        Log.d(TAG, "MATCHING\u00a0CONTACT Matching")

        val disposable = item.matchWithContact(buddies, accounts, genband)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Log.d(TAG, "callLogTest: index $position, error: $it")
                },
                onSuccess = {
                    firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
                },
                onComplete = {
                    firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
                }
            )

        contactUpdateDisposable.add(position, disposable)
        firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and its first result are checked. A granted READ_CONTACTS
        // marks every group's contact info deprecated, so rows match again on their next bind.
        when (grantResults.firstOrNull()) {
            PackageManager.PERMISSION_GRANTED -> when (permissions.firstOrNull()) {
                Manifest.permission.READ_CONTACTS -> {
                    groups.getGroups().forEach { it.markContactInfoAsDeprecated() }
                    firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
                }
            }
        }
    }

    fun isConferenceTabVisible(): Boolean = collaborationController.isCollabAvailable()

    /**
     * The three title methods return an empty string when the position does not hold a row of the
     * matching kind.
     */
    fun getContextMenuTitle(position: Int): String = groups.getGroupItemAt(position)?.let {
        it.getName(settings, accounts)
    } ?: ""

    fun getConfContextMenuTitle(position: Int): String =
        groups.getConfGroupItemAt(position)?.let {
            it.name
        } ?: ""

    fun getPttContextMenuTitle(position: Int): String =
        groups.getPttGroupItemAt(position)?.let {
            it.name
        } ?: ""

    /**
     * Returns an empty string when the position holds no SIP group item.
     */
    fun getSipGroupTransferToNumber(position: Int): String =
        groups.getGroupItemAt(position)?.number ?: ""

    /**
     * Both delete menus are enabled whenever any row exists, whatever the current filter or row
     * kinds.
     */
    fun isMenuDeleteAllEnabled(): Boolean =
        groups.isNotEmpty()

    fun isMenuDeleteMissedEnabled(): Boolean =
        groups.isNotEmpty()

    fun isMenuDeleteConferenceEnabled(): Boolean =
        groups.isNotEmpty() && collaborationController.isCollabAvailable()

    /**
     * This and the checks below return false when the position holds no row of the kind they look
     * up, and otherwise delegate to the row.
     */
    fun isMenuCallEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            !it.isAnonymous()
        } ?: false

    open fun isMenuAddContactEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuAddContactEnabled()
        } ?: false

    fun isMenuViewContactEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuViewContactEnabled()
        } ?: false

    fun isMenuViewFriendEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuViewFriendEnabled()
        } ?: false

    fun isMenuViewBuddyEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuViewXmppBuddyEnabled()
        } ?: false

    fun isMenuViewSipBuddyEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuViewSipBuddyEnabled()
        } ?: false

    open fun isMenuAddToExistingContactEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuAddToExistingContactEnabled()
        } ?: false

    fun isMenuSendSmsEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuSendSmsEnabled(accounts, settings, licenseController)
        } ?: false

    open fun isMenuSendImEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuSendImEnabled(accounts, settings, licenseController)
        } ?: false

    open fun isMenuVideoCallEnabled(position: Int): Boolean =
        groups.getGroupItemAt(position)?.let {
            it.isMenuVideoCallEnabled(accounts, canUseVideoWithAccount)
        } ?: false

    open fun isMenuTransferCallEnabled(position: Int): Boolean = groups.getGroupItemAt(position)?.let {
        it.isMenuTransferCallEnabled(collaborationController, phoneCtrl, settings)
    } ?: false

    fun isMenuPrefixCallEnabled(position: Int): Boolean = groups.getGroupItemAt(position)?.let {
        it.isMenuPrefixCallEnabled(phoneCtrl)
    } ?: false

    fun isMenuConferenceCallEnabled(position: Int): Boolean = groups.getConfGroupItemAt(position)?.let {
        it.isConfCallEnabled(collaborationController)
    } ?: false

    fun isMenuHostedConferenceCallEnabled(position: Int): Boolean = groups.getConfGroupItemAt(position)?.let {
        it.isHostedConfCallEnabled(collaborationController)
    } ?: false

    fun isMenuBlockOperationAllow(position: Int): Boolean = groups.getGroupItemAt(position)?.let {
        it.isMenuBlockOperationAllow(settings)
    } ?: false

    fun isMenuUnBlockOperationAllow(position: Int): Boolean = groups.getGroupItemAt(position)?.let {
        it.isMenuUnBlockOperationAllow(settings)
    } ?: false

    /**
     * PTT logs are included only when pushToTalk.isEnabled, not the settings flag used elsewhere.
     * The merged Completable finishes after both deletes and fails on the first error. The list
     * itself refreshes through the getAll stream, not here.
     */
    fun onMenuDeleteAll() {
        val completable = if (pushToTalk.isEnabled) {
            Completable.merge(
                listOf(
                    callLogRepo.deleteAll().ignoreElement(),
                    pttCallLog.deleteAll()
                )
            )
        } else {
            callLogRepo.deleteAll().ignoreElement()
        }

        composite += completable
            .subscribe({
                Log.w(TAG, "DELETE ALL entities from DB finished successfully")
            }, {
                CrashInDebug.with(TAG, "DELETE ALL entities from DB error", it)
            })
    }

    /**
     * Blocked calls count as missed here and are deleted with them; PTT deletes only its MISSED
     * type.
     */
    fun onMenuDeleteMissed() {
        val completable = if (pushToTalk.isEnabled) {
            Completable.merge(
                listOf(
                    callLogRepo.delete(CallType.MISSED, CallType.BLOCKED).ignoreElement(),
                    pttCallLog.deleteAllByType(PttCallType.MISSED)
                )
            )
        } else {
            callLogRepo.delete(CallType.MISSED, CallType.BLOCKED).ignoreElement()
        }

        composite += completable
            .subscribe({
                Log.w(TAG, "DELETE MISSED entity from DB finished successfully")
            }, {
                CrashInDebug.with(TAG, "DELETE MISSED entities from DB error", it)
            })
    }

    /**
     * Only SIP conference and hosted-conference logs are removed; PTT logs are untouched.
     */
    fun onMenuDeleteConference() {
        composite += callLogRepo.delete(CallType.CONFERENCE, CallType.CONFERENCE_HOSTED)
            .subscribe({
                Log.w(TAG, "DELETE CONFERENCE entities from DB finished successfully")
            }, {
                CrashInDebug.with(TAG, "DELETE CONFERENCE entities from DB error", it)
            })
    }

    /**
     * When the position holds no SIP row, delete is never called and nothing is subscribed or
     * added to composite.
     */
    fun onMenuDelete(position: Int) {
        groups.getGroupItemAt(position)
            ?.delete(callLogRepo, context, settings)
            ?.subscribe({
                Log.w(TAG, "DELETE entities from DB finished successfully")
            }, {
                CrashInDebug.with(TAG, "DELETE entities from DB error", it)
            })
            ?.addTo(composite)
    }

    fun onMenuDeleteConf(position: Int) {
        groups.getConfGroupItemAt(position)
            ?.delete(callLogRepo, context, settings)
            ?.subscribe({
                Log.w(TAG, "DELETE entities from DB finished successfully")
            }, {
                CrashInDebug.with(TAG, "DELETE entities from DB error", it)
            })
            ?.addTo(composite)
    }

    /**
     * Deletion runs only for PTT rows, through the PTT repository.
     */
    fun deletePttCall(position: Int) {
        groups.getPttGroupItemAt(position)
            ?.delete(pttCallLog)
            ?.subscribe({
                Log.d(TAG, "DELETED ptt group from db")
            }, {
                CrashInDebug.with(TAG, "DELETED ptt group stream", it)
            })
            ?.addTo(composite)
    }

    /**
     * call returns a bundle only when a message should be shown. Analytics are reported whenever a
     * row exists, whether or not the call started.
     */
    fun onMenuCall(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.call(
                SipGroupItem.CallAction.AudioCall,
                phoneCtrl,
                accounts,
                settings,
                context
            )

            if (bundle != null) {
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle)
            }

            BIAnalytics.get().reportUIClick("dial-from-CallLog-listing")
        }
    }


    fun onMenuAddContact(position: Int) {
        groups.getGroupItemAt(position)?.let {
            firePresenterEvent(Events.SHOW_CONTACT_EDIT, it.getMenuAddContactBundle())
        }
    }

    /**
     * The return inside let leaves the whole method, so no event fires when the bundle is null.
     */
    open fun onMenuViewContact(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.getMenuViewContactBundle()
            if (bundle == null) {
                CrashInDebug.with(TAG, "View contact failed. Bundle is null!")
                return
            }
            firePresenterEvent(Events.SHOW_CONTACT_DETAILS, bundle)
        }
    }

    fun onMenuViewXmppBuddy(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.getViewXmppBuddyBundle()
            if (bundle == null) {
                CrashInDebug.with(TAG, "View buddy failed. Bundle is null!")
                return
            }
            firePresenterEvent(Events.SHOW_XMPP_BUDDY_DETAILS, bundle)
        }
    }

    fun onMenuViewSipBuddy(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.getViewSipBuddyBundle()
            if (bundle == null) {
                CrashInDebug.with(TAG, "View buddy failed. Bundle is null!")
                return
            }
            firePresenterEvent(Events.SHOW_SIP_BUDDY_DETAILS, bundle)
        }
    }

    fun onMenuViewFriend(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.getViewGenbandFriendBundle()
            if (bundle == null) {
                CrashInDebug.with(TAG, "View buddy failed. Bundle is null!")
                return
            }
            firePresenterEvent(Events.SHOW_FRIEND_DETAILS, bundle)
        }
    }

    fun onMenuTransferCall(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.onMenuTransferCall(phoneCtrl, accounts, context)
            if (bundle != null) {
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle)
            }
        }
    }

    fun onMenuVideoCall(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.call(
                SipGroupItem.CallAction.VideoCall,
                phoneCtrl,
                accounts,
                settings,
                context
            )

            if (bundle != null) {
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle)
            }
        }
    }

    /**
     * A Success result opens the conversation with its bundle; a Failure shows its value as a long
     * message.
     */
    fun onMenuSendSms(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.getSendSmsBundle(accounts, settings, context)
            when (bundle) {
                is Result.Success -> firePresenterEvent(Events.SHOW_CONVERSATION, bundle.value)
                is Result.Failure -> firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle.value)
            }
        }
    }

    fun onMenuSendIm(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.getSendImBundle(accounts, context)
            when (bundle) {
                is Result.Success -> firePresenterEvent(Events.SHOW_CONVERSATION, bundle.value)
                is Result.Failure -> firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle.value)
            }
        }
    }

    fun onMenuPrefixCall(position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle = it.call(
                SipGroupItem.CallAction.PrefixCall,
                phoneCtrl,
                accounts,
                settings,
                context
            )

            if (bundle != null) {
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle)
            }
        }
    }

    fun onMenuBlockAction(position: Int) {
        groups.getGroupItemAt(position)?.let {
            it.onMenuBlock(BriaGraph.callBlockingHelper, context)?.let { bundle ->
                firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle)
            }
        }
    }

    fun onMenuUnblockAction(position: Int) {
        groups.getGroupItemAt(position)?.let {
            it.onMenuUnBlock(BriaGraph.callBlockingHelper)
        }
    }

    /**
     * -1 is treated as no position and ignored. If setFocus fails, neither the details event nor
     * the refresh fires.
     */
    fun onItemClicked(position: Int) {
        if (position == -1) return

        if (!groups.setFocus(position)) {
            CrashInDebug.with(TAG, "Unable to expand group at position $position")
            return
        }

        // Only in tablet mode does a click also open the details pane, with the group's entity id,
        // type name and the current filter type in the bundle.
        if (isInTabletMode) {
            val item = groups.getIGroupItemAt(position) ?: return
            val groupId = item.entityId
            val bundle = Bundle(1)

            bundle.putLong("KEY_CALL_LOG_DETAILS_GROUP_ID", groupId)
            bundle.putString("KEY_CALL_LOG_DETAILS_GROUP_TYPE", item.type.name)
            bundle.putSerializable("FILTER_CALL_TYPE", filter.type)

            firePresenterEvent(Events.SHOW_CALL_LOG_DETAILS, bundle)
        }

        firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
    }

    /**
     * Skips -1, the value onFilterChanged checks for no focus.
     */
    private fun removeFocus(position: Int) {
        if (position == -1) return

        groups.removeFocus(position)
    }

    /**
     * Does nothing unless the position holds a conference row.
     */
    fun startConference(position: Int) {
        groups.getConfGroupItemAt(position)?.let {
            it.startConference(collaborationController)
        }
    }

    /**
     * Does nothing unless the position holds a PTT row.
     */
    fun onPttItemCallButtonClicked(position: Int) {
        groups.getPttGroupItemAt(position)?.let {
            it.call(pttConversations)
        }
    }

    /**
     * Rows without a number do nothing. Worked cases: single-touch off, any options, shows the
     * picker. Single-touch on and video enabled also shows the picker. Single-touch on with
     * callback, video, prefix and transfer all unavailable calls directly.
     */
    fun onItemCallButtonClicked(position: Int) {
        val item = groups.getGroupItemAt(position) ?: return

        if (item.number.isEmpty()) {
            return
        }

        val isSingleTouchCallEnabled = settings.getBool(ESetting.SingleTouchtoCall)
        val shouldCheckPhoneAccounts = phoneCtrl.isCallbackEnabled
                || isMenuVideoCallEnabled(position)
                || isMenuPrefixCallEnabled(position)
                || isMenuTransferCallEnabled(position)

        // Call directly only with single touch enabled and no other call option available
        if (!isSingleTouchCallEnabled || shouldCheckPhoneAccounts) {
            // The picker needs an account; if none can be resolved the failure text is shown and
            // no picker opens.
            val account = when (val result = item.getCallAccount(context, accounts, settings)) {
                is Result.Success -> result.value
                is Result.Failure -> {
                    firePresenterEvent(Events.SHOW_MESSAGE_LONG, result.value)
                    return
                }
            }

            firePresenterEvent(
                Events.SHOW_PHONE_NUMBER_ACTION_PICKER,
                item.getActionPickerBundle(account, settings)
            )

            return
        }


        // Voicemail rows dial with the VoiceMail action; all others place an audio call.
        val action = if (item.isVoiceMail()) {
            SipGroupItem.CallAction.VoiceMail
        } else {
            SipGroupItem.CallAction.AudioCall
        }

        val bundle = item.call(action, phoneCtrl, accounts, settings, context)
        if (bundle != null) {
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, bundle)
        }
    }

    /**
     * Dispatches on the matched contact type, with SIP-buddy local contacts going to the SIP buddy
     * view. A row with no match yet, including one still matching, offers to add a contact.
     */
    fun onItemContactButtonClicked(position: Int) {
        val item = groups.getGroupItemAt(position) ?: return

        when (val contact = item.contact.matched()?.contact) {
            is FindContactResult.Xmpp -> onMenuViewXmppBuddy(position)
            is FindContactResult.Genband -> onMenuViewFriend(position)
            is FindContactResult.LocalContact -> when {
                contact.sipBuddy != null -> onMenuViewSipBuddy(position)
                else -> onMenuViewContact(position)
            }
            else -> onMenuAddContact(position)
        }
    }

    /**
     * One-to-many sessions have no single buddy to show. A failed bundle is only reported through
     * CrashInDebug, with no message to the user.
     */
    fun onPttItemContactAvatarClicked(position: Int) {
        groups.getPttGroupItemAt(position)?.let { item ->
            if (item.session == PttSessionType.ONE_TO_MANY) {
                return
            }
            when (val result = item.getBuddyDetailsBundle()) {
                is Result.Success -> {
                    firePresenterEvent(
                        Events.SHOW_XMPP_BUDDY_DETAILS,
                        result.value
                    )
                }
                is Result.Failure -> {
                    CrashInDebug.with(TAG, result.value)
                }
            }
        }
    }

    /**
     * Returns silently when the position holds no recording or the file URI cannot be resolved.
     */
    fun onItemShareCallRecordButtonClicked(position: Int) {
        val item = groups.getRecordItemAt(position) ?: return
        val uri = ExternalStorage.getFileUri(context, item.recordFileName) ?: return

        val shareText = getString(R.string.tCallRecordingShareText, item.remoteName)
        firePresenterEvent(Events.SHOW_SHARE_RECORD_VIEW, Pair(uri, shareText))
    }

    /**
     * Playback is refused while phoneCtrl reports any call, with a message; only then are the row
     * and file looked up.
     */
    fun onItemPlayCallRecordButtonClicked(position: Int) {
        if (phoneCtrl.callCount != 0) {
            firePresenterEvent(
                Events.SHOW_MESSAGE_LONG,
                getString(R.string.tCannotPlayRecordingDuringCall)
            )
            return
        }

        val item = groups.getRecordItemAt(position) ?: return
        val uri = ExternalStorage.getFileUri(context, item.recordFileName) ?: return

        firePresenterEvent(Events.SHOW_PLAY_RECORD_VIEW, uri)
    }

    /**
     * Gives the view the row id and file name to hold for a confirmation, or null if the position
     * holds no recording.
     */
    fun onItemDeleteCallRecordClicked(position: Int): Pair<Long, String>? {
        return groups.getRecordItemAt(position)?.let { Pair(it.uniqueIdentifier.toLong(), it.recordFileName) }
    }

    /**
     * The file is deleted first, and failing to find or delete it stops here with a message. Only
     * a deleted file is removed from the media store and then has its log entry updated in the
     * database.
     */
    fun onDeleteCallRecordConfirmed(id: Long, fileName: String) {
        val file = ExternalStorage.getFile(context, fileName)
        if (file == null) {
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tFailedToDeleteRecording))
            return
        }

        if (!ExternalStorage.deleteFile(file)) {
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tFailedToDeleteRecording))
            return
        }

        MediaStoreStorage.deleteFile(context, file, settings)

        composite += callLogRepo.get(id)
            .flatMapSingle { callLogRepo.updateRecordFileName(it.id, "") }
            .subscribe({
                Log.w(TAG, "Successfully deleted audio record : " + Thread.currentThread())
            }, {
                CrashInDebug.with(TAG, "UPDATE entity in DB error", it)
            })
    }

    /**
     * Opens contact editing for the chosen contact using the row's edit bundle; a null bundle is
     * reported through CrashInDebug.
     */
    fun onContactForUpdateSelected(contactId: String, position: Int) {
        groups.getGroupItemAt(position)?.let {
            val bundle: Bundle? = it.getMenuEditContactBundle(contactId)
            if (bundle == null) {
                CrashInDebug.with(TAG, "Update contact failed. Bundle is null.")
            }
            firePresenterEvent(Events.SHOW_CONTACT_EDIT, bundle)
        }
    }

    /**
     * Cancels any contact match still running for the recycled row, so its result is not applied
     * for a stale position.
     */
    fun onItemRecycled(position: Int) {
        Log.d(TAG, "onItemRecycled position: $position")
        contactUpdateDisposable.remove(position)
    }

    /**
     * Disposes the previous stream first. The filter is read inside each map, but the repositories
     * only emit on data changes, so a restart is what re-applies a new filter to data already
     * loaded.
     */
    private fun restartGetAll() {
        getAllLogsDisposable?.dispose()
        val isPushToTalkFeatureEnabled = settings.getBool(ESetting.FeaturePushToTalk)

        val pttGroups: Flowable<List<GroupItem>> = pttCallLog.changes()
            .map { entities -> entities.filter(filter::filter) }
            .map { entities -> PttLogMapper.mapToGroupList(entities) }

        val sipGroups: Flowable<List<GroupItem>> = callLogRepo.getAll()
            .map { it.filter(filter::filter) }
            .map { DefaultLogMapper.mapToGroupList(it, accounts, context) }

        val stream =  when {
            // combineLatest waits until both sources have emitted once, then on every change joins
            // PTT and SIP groups newest first. For example, a SIP group created at 200 comes
            // before a PTT group created at 100.
            isPushToTalkFeatureEnabled -> pttGroups.combineLatest(sipGroups).map {
                it.first.plus(it.second).sortedByDescending { ent -> ent.createdAt() }
            }
            else -> sipGroups
        }

        // Mapping runs on io; groups is replaced and the refresh fired on the main thread only.
        getAllLogsDisposable = stream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                groups.replaceWith(list)
                firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
            }, { e ->
                CrashInDebug.with(TAG, "CallLogApi.getAll error", e)
            })
    }

    /**
     * Runs after every filter assignment, even with equal values.
     */
    internal fun onFilterChanged(property: KProperty<*>, old: CallLogFilter, new: CallLogFilter) {
        Log.d(TAG, "FilterType property changed (type): ${old.type} -> ${new.type}")
        Log.d(TAG, "FilterType property changed (query): ${old.query} -> ${new.query}")

        // Marking as read happens only when leaving the missed filter. MISSED to ALL marks, ALL to
        // MISSED does not, and MISSED to MISSED with a new query does not.
        if (old.type == CallLogFilter.FilterType.MISSED && new.type != CallLogFilter.FilterType.MISSED) {
            val completables = mutableListOf(callLogRepo.markAllRead())
            val isPushToTalkFeatureEnabled = settings.getBool(ESetting.FeaturePushToTalk)

            if (isPushToTalkFeatureEnabled) {
                completables.add(pttCallLog.markAllAsSeen())
            }

            clearMissedDisposable += Completable.merge(completables).subscribe({
                Log.d(TAG, "Filter changed to: ${new.type} updating all logs as seen")
            }, {
                CrashInDebug.with(TAG, "Error occurred while marking all call logs as read.", it)
            })
        }

        firePresenterEvent(Events.UPDATE_SELECTED_TAB)

        // A focus of -1 means no row is focused, so clearing is skipped.
        if (groups.focusPosition != -1) {
            removeFocus(groups.focusPosition)
        }

        // Restarts the stream so rows reflect the new filter even without a data change.
        restartGetAll()
    }

    internal fun onLayoutTypeChanged(property: KProperty<*>, old: Boolean, new: Boolean) {
        // Returns early only when the value is unchanged and a container already exists. The first
        // call from onCreate, false to false, still builds one.
        if (new == old && ::groups.isInitialized) return

        // Tablet mode uses a FlatList, phone mode an ExpandableList; existing content is copied
        // into the new container before the swap.
        val newGroups: ListContainer = if (new) FlatList() else ExpandableList()
        if (::groups.isInitialized) {
            groups.copyTo(newGroups)
        }
        groups = newGroups
    }

    /**
     * Cancels every pending match first, so no stale result lands after the contact data changed.
     * Then it marks every row that has a match or a known-absent contact, while rows not matched
     * yet are left alone.
     */
    private fun onContactsChanged() {
        contactUpdateDisposable.clear()
        groups.getGroups().filter { !it.contact.notMatched() }.forEach {
            it.markContactInfoAsDeprecated()
        }

        firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
    }

    /**
     * Event types this presenter fires for the view to handle; DATA_SET_CHANGED comes from the
     * parent's own Events enum.
     */
    enum class Events : IPresenterEventTypeEnum {
        SHOW_PHONE_NUMBER_ACTION_PICKER,
        SHOW_CONTACT_EDIT,
        SHOW_CONTACT_DETAILS,
        SHOW_XMPP_BUDDY_DETAILS,
        SHOW_SIP_BUDDY_DETAILS,
        SHOW_FRIEND_DETAILS,
        SHOW_CONVERSATION,
        SHOW_TOAST,
        SHOW_CALL_LOG_DETAILS,
        UPDATE_SELECTED_TAB,
        SHOW_MESSAGE_LONG,
        SHOW_PLAY_RECORD_VIEW,
        SHOW_SHARE_RECORD_VIEW,
        CLOSE_SEARCH_BAR,
        OPEN_SEARCH_BAR
    }
}
