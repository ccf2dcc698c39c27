/*
 * Builds the details view of one call log group and handles its actions. onScreenStart stores the
 * starting entry id, group type and filter, then subscribeToSource streams either the call log or
 * the PTT call log. From that stream it collects the run of entries that share the starting
 * entry's remote party and maps them into one GroupItem. Each new group is stored in group,
 * announced with DATA_SET_CHANGED and matched against contacts; contact, buddy and permission
 * changes redo that match. Item callbacks turn adapter positions into sub-items to play, share or
 * delete call recordings, and group callbacks start SIP, conference or PTT calls.
 */
package com.lanvino.voip.ui.main.calllog.details

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.storage.MediaStoreStorage
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Validator
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.CallLogAbstractPresenter
import com.lanvino.voip.ui.main.calllog.CallLogFilter
import com.lanvino.voip.ui.main.calllog.callloglist.mappers.DefaultLogMapper
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.ConfGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.PttGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.SipGroupItem
import com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup.RecordSubItem

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

class CallLogDetailsPresenter : CallLogAbstractPresenter(), Buddies.IObserver {

    companion object {
        const val KEY_CALL_LOG_DETAILS_GROUP_ID = "KEY_CALL_LOG_DETAILS_GROUP_ID"
        const val KEY_CALL_LOG_DETAILS_GROUP_TYPE = "KEY_CALL_LOG_DETAILS_GROUP_TYPE"
    }

    private val TAG = "CallLogDetailsPresenter"

    private val pttCallLog get() = BriaGraph.pttCallLog
    private val mCallLogRepo get() = BriaGraph.callLogRepo

    private val phoneCtrl get() = BriaGraph.phoneCtrl
    private val buddies get() = BriaGraph.buddies
    private val genband get() = BriaGraph.genbandContactModule
    private val contacts get() = BriaGraph.contactsApi
    private val settings get() = BriaGraph.settings
    private val accounts get() = BriaGraph.accounts
    private val collaborationController get() = BriaGraph.collaborationController
    private val pttConversations get() = BriaGraph.pttConversations

    /**
     * The change handler does nothing. The stream lambdas in subscribeToSource read this property
     * on every emission, so a new filter applies to the next list loaded.
     */
    var filter: CallLogFilter by Delegates.observable(
        CallLogFilter(CallLogFilter.FilterType.ALL)
    ) { _, _, _ -> }

    /**
     * Holds the contact-matching subscription started by updateContactInfo; each new match
     * disposes the previous one first.
     */
    internal var contactDisposable: Disposable? = null

    private var sourceDisposable: Disposable? = null
    private var contactsDisposable: Disposable? = null
    private var deleteRecordDisposable: Disposable? = null

    /**
     * Id of the entry the details screen opened on; subscribeToSource starts its backward walk
     * there.
     */
    internal var groupStartEntId: Long? = null
    private var groupType: GroupItem.GroupType? = null
    internal var group: GroupItem? = null

    override fun onCreate() {
        super.onCreate()
        // throttleFirst lets the first contacts change through and drops any others that arrive
        // within the next second. For example, changes at 0.0s, 0.4s and 1.2s trigger
        // contactsChanged twice, at 0.0s and 1.2s.
        contactsDisposable = contacts.observable
            .throttleFirst(1, TimeUnit.SECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { contactsChanged() },
                { e -> CrashInDebug.with(TAG, "ContactsApi.getObservable error", e) }
            )
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Attached here and detached in onUnsubscribe, so buddy callbacks only arrive while the
        // view is subscribed.
        buddies.getObservable().attachWeakObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        contactsDisposable?.dispose()
        contactsDisposable = null
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        buddies.getObservable().detachObserver(this)

        // Besides detaching, this stops the source and contact streams, so no events fire after
        // the view leaves.
        groupStartEntId = -1
        sourceDisposable?.dispose()
        sourceDisposable = null

        contactDisposable?.dispose()
        contactDisposable = null
    }

    override fun onBuddyRemoved(buddy: Buddy) {
        // Only a removal of this group's own buddy, compared by buddy key, invalidates the matched
        // contact info.
        if (group?.buddy?.buddyKey == BuddyKeyUtils.getNewBuddyKey(buddy)) {
            contactsChanged()
        }
    }

    override fun onBuddyListUpdated() {
        contactsChanged()
    }

    override fun onBuddyPresenceChanged(buddy: Buddy) {
        if (group?.buddy?.buddyKey == BuddyKeyUtils.getNewBuddyKey(buddy)) {
            // Presence only changes how the group is drawn, so a redraw is enough and contacts are
            // not matched again.
            firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
        }
    }

    /**
     * Returns the group as the header row followed by its sub-items, and marks the group expanded.
     * Sub-item i therefore sits at adapter position i + 1, which is why the item callbacks below
     * use position - 1. With no group loaded, the list is empty.
     */
    fun getList(): List<CallLogItemBase> {
        return group?.let {
            it.isExpanded = true
            mutableListOf<CallLogItemBase>(it).also {
                it.addAll(group!!.subItems.toList())
            }
        } ?: emptyList()
    }

    fun onScreenStart(id: Long, groupType: GroupItem.GroupType, filterType: CallLogFilter.FilterType) {
        groupStartEntId = id
        this.groupType = groupType
        // The filter must be set before subscribing, because the first emission already applies
        // it.
        filter = filter.copyWithType(filterType)
        subscribeToSource()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and its result are checked. A READ_CONTACTS grant re-runs
        // contact matching, since the earlier match could not read contacts.
        grantResults.firstOrNull()?.let { result ->
            if (result == PackageManager.PERMISSION_GRANTED) {
                permissions.firstOrNull()?.let { permission ->
                    when (permission) {
                        Manifest.permission.READ_CONTACTS -> updateContactInfo()
                    }
                }
            }
        }
    }

    fun onItemShareCallRecordButtonClicked(position: Int) {
        // Position 0 is the header, and getOrNull(-1) gives null, so the header and non-recording
        // rows return here without doing anything.
        val subItem = (group?.subItems?.getOrNull(position - 1) as? RecordSubItem) ?: return
        val uri = ExternalStorage.getFileUri(context, subItem.recordFileName) ?: return

        // The recording's parent SIP group supplies the name used in the share text.
        val topLevelGroupItem = (getList().firstOrNull {
            (it as? SipGroupItem)?.items?.contains(subItem) == true
        } as? SipGroupItem) ?: run {
            CrashInDebug.with(TAG, "Unable to find item")
            return
        }

        firePresenterEvent(
            Events.SHOW_SHARE_RECORD_VIEW, Pair(uri,
                getString(R.string.tCallRecordingShareText, topLevelGroupItem.getName(settings, accounts))
            )
        )
    }

    fun onItemPlayCallRecordButtonClicked(position: Int) {
        // Playback is refused while any call is active.
        if (phoneCtrl.callCount != 0) {
            firePresenterEvent(Events.SHOW_MESSAGE_LONG, getString(R.string.tCannotPlayRecordingDuringCall))
            Log.w(TAG, "Call in progress, cannot play recording during a call.")
            return
        }

        val subItem = (group?.subItems?.getOrNull(position - 1) as? RecordSubItem) ?: return
        val uri = ExternalStorage.getFileUri(context, subItem.recordFileName)

        uri?.let {
            firePresenterEvent(Events.SHOW_PLAY_RECORD_VIEW, uri)
        }
    }

    /**
     * Does not delete anything. It returns the record id and file name for the view to confirm,
     * and the view then passes them back to onDeleteCallRecordConfirmed. It returns null for rows
     * that are not recordings.
     */
    fun onItemDeleteCallRecordClicked(position: Int): Pair<Long, String>? {
        val subItem = (group?.subItems?.getOrNull(position - 1) as? RecordSubItem) ?: return null
        return Pair(subItem.uniqueIdentifier.toLong(), subItem.recordFileName)
    }

    fun onDeleteCallRecordConfirmed(id: Long, fileName: String) {
        // The database is only touched after the file is deleted; if finding or deleting the file
        // fails, the user is shown a message and the entry keeps its file name.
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

        // Disposing the earlier update first means only the latest confirmed delete keeps its
        // database subscription.
        deleteRecordDisposable?.dispose()
        // Loads the entity and replaces its record file name with an empty string.
        deleteRecordDisposable = mCallLogRepo.get(id)
                .flatMapSingle { entity -> mCallLogRepo.updateRecordFileName(entity.id, "") }
                .subscribeBy(onError = {
                    CrashInDebug.with(TAG, "UPDATE entity in DB error", it)
                }, onSuccess = {
                    Log.w(TAG, "Successfully deleted audio record : " + Thread.currentThread())
                })
    }

    fun onSipGroupCallButtonClicked() {
        // Each call button requires the group type the screen was opened for; any other type is
        // reported in debug and ignored.
        val group = group as? SipGroupItem ?: run {
            CrashInDebug.with(TAG, "Wrong group type. Expected SipGroupItem got ${group?.javaClass?.name}")
            return
        }

        group.call(SipGroupItem.CallAction.AudioCall, phoneCtrl, accounts, settings, context)
    }

    fun onConfCallButtonClicked() {
        val group = group as? ConfGroupItem ?: run {
            CrashInDebug.with(TAG, "Wrong group type. Expected ConfGroupItem got ${group?.javaClass?.name}")
            return
        }

        group.startConference(collaborationController)
    }

    @SuppressLint("CheckResult")
    fun onPttCallButtonClicked() {
        val group = group as? PttGroupItem ?: run {
            CrashInDebug.with(TAG, "Wrong group type. Expected PttGroupItem got ${group?.javaClass?.name}")
            return
        }

        group.call(pttConversations)
    }

    @SuppressLint("CheckResult")
    internal fun subscribeToSource() {
        // Starting at the selected entry, walk back while entries belong to the same remote party
        val disposable = when(groupType!!) {
            // Requires onScreenStart to have set groupType. The filtered list is walked from the
            // selected entry's index down to index 0. If either remote domain is an IP address,
            // entries match only when their numbers are equal; otherwise compareNumber decides.
            // The walk stops at the first entry that does not match.
            GroupItem.GroupType.DEFAULT, GroupItem.GroupType.CONF -> mCallLogRepo
                    .all
                    .toObservable()
                    .map { it.filter { filter.filter(it) } }
                    .map { list ->
                        val initialEntity = list.firstOrNull { it.id == groupStartEntId }
                        // If the id is not in the filtered list, index is -1, so the loop does not
                        // run and the result is empty.
                        val index = list.indexOfFirst { it.id == groupStartEntId }

                        mutableListOf<CallLogEntity>().apply {
                            for (i in index downTo 0) {
                                val entity = list[i]
                                val isValidIp = Validator.isValidIpAddress(entity.remoteDomain) || Validator.isValidIpAddress(initialEntity?.remoteDomain)
                                val numberMatches = when {
                                    isValidIp -> initialEntity?.number == entity.number
                                    else -> initialEntity?.compareNumber(entity, context) ?: false
                                }

                                if (!numberMatches) break
                                add(entity)
                            }
                        }
                    }
                    .doOnNext { if (it.isEmpty()) firePresenterEvent(Events.GO_UP) }
                    .flatMap {
                        // An empty run has already sent GO_UP above, so nothing is emitted and
                        // group keeps its earlier value. The same happens when the mapper returns
                        // null.
                        if (it.isEmpty()) Observable.empty()
                        else DefaultLogMapper.mapToGroupItem(it, accounts)?.let { Observable.just(it) } ?: Observable.empty()
                    }
            // PTT entries use the same backward walk, but entries match only when their remoteId
            // is equal to the starting entry's remoteId.
            GroupItem.GroupType.PTT_ONE_TO_ONE, GroupItem.GroupType.PTT_ONE_TO_MANY -> pttCallLog
                    .changes()
                    .toObservable()
                    .map { it.filter{ filter.filter(it) } }
                    .map { list ->
                        val initialEntity = list.firstOrNull { it.id == groupStartEntId }
                        val index = list.indexOfFirst { it.id == groupStartEntId }

                        mutableListOf<PttCallLogEntity>().apply {
                            for (i in index downTo 0) {
                                val entity = list[i]
                                if (initialEntity?.remoteId != entity.remoteId) break
                                add(entity)
                            }
                        }
                    }
                    .doOnNext { if (it.isEmpty()) firePresenterEvent(Events.GO_UP) }
                    .flatMap(CallLogDetailsPresenterPttGroupItemMapper)
        }

        // Replacing the subscription keeps only one source stream alive when onScreenStart runs
        // again.
        sourceDisposable?.dispose()
        sourceDisposable = disposable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe ({
                    // Runs on an io thread, so DATA_SET_CHANGED is fired off the main thread here.
                    group = it
                    firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
                    updateContactInfo()
                }, {
                    CrashInDebug.with(TAG, "Error on source stream", it)
                })
    }

    /**
     * Both each emitted match and completion fire DATA_SET_CHANGED. With no group, the chain is
     * null and contactDisposable becomes null.
     */
    private fun updateContactInfo() {
        contactDisposable?.dispose()
        contactDisposable = group?.matchWithContact(buddies, accounts, genband)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
            }, {
                CrashInDebug.with(TAG, "Error on contact update stream", it)
            }, {
                firePresenterEvent(CallLogAbstractPresenter.Events.DATA_SET_CHANGED)
            })
    }

    private fun contactsChanged() {
        // Marks the group's contact info as stale before re-matching it.
        group?.markContactInfoAsDeprecated()
        updateContactInfo()
    }

    enum class Events : IPresenterEventTypeEnum {
        /**
         * Sent when the selected entry no longer yields any entries, for example after it was
         * deleted or filtered out.
         */
        GO_UP,

        SHOW_MESSAGE_LONG,
        SHOW_PLAY_RECORD_VIEW,
        SHOW_SHARE_RECORD_VIEW
    }
}
