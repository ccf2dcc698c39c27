/*
 * Keeps a server-backed call history as an in-memory snapshot in a behavior subject, which every
 * read and stream is served from. A construction-time reload fills it, and any put triggers a new
 * reload. Deletes call the server first and then prune the snapshot. Read state and recording file
 * names exist only on this side, so reload carries them forward from the previous snapshot and the
 * file-name map. Server calls run on the io scheduler inside Single callables, so a thrown error
 * fails that Single.
 */
package com.lanvino.common.controller.calllog.repository

import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.Log
import com.lanvino.common.util.broadworks.BroadWorksConnectionManager
import com.lanvino.common.util.broadworks.BroadWorksObjectConversion
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * Call history kept on the BroadWorks server (enhanced call logs when BroadWorksEnterpriseCallLog
 * is set, basic ones otherwise). Entries are read from the server; putting an entry only makes the
 * list reload, deleting removes entries on the server. Read state is kept here.
 */
class BwCallLogDao(
    private val settings: Settings,
    private val broadWorksModule: BroadworksModule
) : CallLogApi {

    /**
     * The snapshot starts empty, so value is never null before the first load. Every change
     * publishes a whole new list here, and getAll observers receive it.
     */
    private val entries = BehaviorSubject.createDefault<List<CallLogEntity>>(emptyList())

    /**
     * Recording file names by entry id. They survive reloads, which rebuild every entity from
     * server data and would otherwise drop names set through updateRecordFileName.
     */
    private val recordFileNames = ConcurrentHashMap<Long, String>()

    init {
        // If this first load fails, the error is only logged and the list stays empty until a put
        // triggers another reload.
        reload().subscribe({}, { Log.w(TAG, "Initial load failed: $it") })
    }

    private fun isEnhanced() = settings.getBool(ESetting.BroadWorksEnterpriseCallLog)

    /**
     * Loads the call logs from the server and publishes them, newest first.
     */
    private fun reload(): Single<List<CallLogEntity>> = Single.fromCallable {
        // Without an account the callable throws, the Single fails and the snapshot is left
        // unchanged.
        val account = broadWorksModule.broadWorksAccount ?: throw IllegalStateException("No BroadWorks account")
        val user = broadWorksModule.getBWUserName()
        val password = broadWorksModule.getBWPassword()
        val server = broadWorksModule.getBWServer()
        val map = if (isEnhanced()) {
            BroadWorksObjectConversion.toCallLogEntityMap(BroadWorksConnectionManager.loadEnhancedCallLogs(user, password, server), account)
        } else {
            BroadWorksObjectConversion.toCallLogEntityMap(BroadWorksConnectionManager.loadBasicCallLogs(user, password, server), account)
        }
        // The ids the user already read are taken from the previous snapshot before it is
        // replaced.
        val read = entries.value.orEmpty().filter { !it.unread }.map { it.id }.toSet()
        // onEach changes the freshly built entities and returns them, so the sort that follows
        // sees the updated values and orders them newest date first.
        map.values.onEach {
            // Only missed calls can be unread. Example: the old list had missed id 7 as read, and
            // the reload returns 7 and a new missed call 9. Then 7 stays read and 9 is unread.
            it.unread = it.callType == CallType.MISSED && it.id !in read
            recordFileNames[it.id]?.let { name -> it.recordFileName = name }
        }
            .sortedByDescending { it.date }
    }.subscribeOn(Schedulers.io())
        .doOnSuccess { entries.onNext(it) }

    private fun current(): List<CallLogEntity> = entries.value.orEmpty()

    /**
     * Nothing is written to the server. The entity only causes a reload, and its own id is emitted
     * once the reload succeeds.
     */
    override fun put(entity: CallLogEntity): Single<Long> = reload().map { entity.id }

    override fun put(entities: List<CallLogEntity>): Single<List<Long>> = reload().map { entities.map { it.id } }

    override fun updateRecordFileName(id: Long, fileName: String): Single<Int> = Single.fromCallable {
        // Emits 1 when a loaded entry matched and 0 otherwise. A file name for an unknown id is
        // not remembered.
        val entry = current().firstOrNull { it.id == id }
        entry?.recordFileName = fileName
        if (entry != null) {
            recordFileNames[id] = fileName
            // The entry was changed in place, so a copied list is emitted to notify subscribers of
            // the change.
            entries.onNext(current().toList())
        }
        if (entry == null) 0 else 1
    }

    override fun get(id: Long): Maybe<CallLogEntity> =
        Maybe.fromCallable { current().firstOrNull { it.id == id } }

    override fun getLast(callType: CallType): Maybe<CallLogEntity> =
        Maybe.fromCallable { current().firstOrNull { it.callType == callType } }

    /**
     * LATEST keeps only the newest list when a subscriber falls behind. New subscribers get the
     * current snapshot at once.
     */
    override fun getAll(): Flowable<List<CallLogEntity>> = entries.toFlowable(BackpressureStrategy.LATEST)

    /**
     * The server's call status of an entry: 0 received, 1 placed, 2 missed.
     */
    private fun callStatus(entity: CallLogEntity) = when (entity.callType) {
        CallType.OUTGOING -> 1
        CallType.MISSED -> 2
        else -> 0
    }

    /**
     * Each entry takes one server request, keyed by its external id and call status. The local
     * list is pruned only after every request has returned. A throw part way fails the Single
     * before the snapshot is touched.
     */
    private fun deleteOnServer(toDelete: List<CallLogEntity>): Single<Unit> = Single.fromCallable {
        val user = broadWorksModule.getBWUserName()
        val password = broadWorksModule.getBWPassword()
        val server = broadWorksModule.getBWServer()
        toDelete.forEach {
            if (isEnhanced()) {
                BroadWorksConnectionManager.deleteEnhancedCallLog(callStatus(it), it.externalId, user, password, server)
            } else {
                BroadWorksConnectionManager.deleteBasicCallLog(callStatus(it), it.externalId, user, password, server)
            }
        }
        val ids = toDelete.map { it.id }.toSet()
        entries.onNext(current().filter { it.id !in ids })
    }.subscribeOn(Schedulers.io())

    override fun delete(entities: List<CallLogEntity>): Single<Unit> = deleteOnServer(entities)

    override fun delete(entity: CallLogEntity): Single<Unit> = deleteOnServer(listOf(entity))

    /**
     * This filters the current snapshot, so only loaded entries of those types are deleted. With
     * no types given, no request is sent and the unchanged list is republished.
     */
    override fun delete(vararg callTypes: CallType): Single<Unit> =
        deleteOnServer(current().filter { it.callType in callTypes })

    override fun deleteAll(): Single<Unit> = Single.fromCallable {
        val user = broadWorksModule.getBWUserName()
        val password = broadWorksModule.getBWPassword()
        val server = broadWorksModule.getBWServer()
        // Status -1 names the whole call log directory.
        if (isEnhanced()) {
            BroadWorksConnectionManager.deleteEnhancedCallLog(-1, "", user, password, server)
        } else {
            BroadWorksConnectionManager.deleteBasicCallLog(-1, "", user, password, server)
        }
        // The local list is cleared only after the server call returned without throwing.
        entries.onNext(emptyList())
    }.subscribeOn(Schedulers.io())

    override fun markAllRead(): Completable = Completable.fromAction {
        // Entries are copied rather than changed in place. The read state lives in this snapshot,
        // and the next reload picks it up through the set of read ids.
        entries.onNext(current().map { entry -> entry.copy(unread = false) })
    }

    override fun getCountOfUnreadMissedCalls(): Flowable<Int> =
        getUnreadMissedCalls().map { it.size }

    override fun getUnreadMissedCalls(): Flowable<List<CallLogEntity>> =
        getAll().map { list -> list.filter { it.unread && it.callType == CallType.MISSED } }.distinctUntilChanged()

    override fun getCount(): Single<Int> = Single.fromCallable { current().size }

    override fun destroy() {
        // Completing the subject ends every getAll stream, and later onNext calls have no effect.
        entries.onComplete()
    }

    private companion object {
        const val TAG = "BwCallLogDao"
    }
}
