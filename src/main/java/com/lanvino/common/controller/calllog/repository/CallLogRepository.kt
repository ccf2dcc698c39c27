/*
 * Sends call-log reads and writes to one backend chosen from settings: BroadWorks when that module
 * exists and is fully enabled, otherwise remote sync when both sync flags are on, otherwise the
 * local database. The backend is built at construction and rebuilt when any watched setting
 * changes, and the old one is destroyed first. Each build also starts two background cleanups on
 * the io scheduler. One removes conference logs when collaboration is off; the other clears
 * recordings that are too short or too old. Public methods forward to the current backend, and
 * destroy stops both the cleanups and the backend.
 */
package com.lanvino.common.controller.calllog.repository

import android.app.Application
import com.lanvino.common.controller.broadworks.BroadworksModule
import com.lanvino.common.controller.calllog.db.CallLogDatabase
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.RecordingUtils
import com.lanvino.common.util.rx.RxSettingsOwner
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.EnumSet
import java.util.concurrent.TimeUnit

class CallLogRepository(
    private val settings: Settings,
    private val db: CallLogDatabase,
    private val broadWorksModule: BroadworksModule?,
    private val rxSettingsOwner: RxSettingsOwner,
    private val remote: CallLogRemoteStorage,
    private val context: Application
) : ISettingsObserver {

    private val TAG = "CallLogRepoManager"
    private val composite = CompositeDisposable()
    /**
     * The initializer calls create(), which adds to composite, so composite must be declared above
     * this line. This first build runs before init registers the settings observer.
     */
    private var repo: CallLogApi = create()

    init {
        // Only these four settings trigger a rebuild. The collaboration and recording auto-delete
        // settings are read during a rebuild, but changing only those does not start one.
        settings.attachWeakObserver(this,
                EnumSet.of(
                        ESetting.BroadWorksEnabled,
                        ESetting.BroadWorksEnterpriseCallLog,
                        ESetting.FeatureRemoteSync,
                        ESetting.UseCallHistoryStrettoSync,
                )

        )
    }

    /**
     * The null check must come first so the nullable module can be smart-cast before its flag is
     * read.
     */
    private fun isBwOn(): Boolean {
        return broadWorksModule != null
                && broadWorksModule.isBroadworksFullEnabled
    }

    private fun isSyncOn(): Boolean {
        return settings.getBool(ESetting.FeatureRemoteSync) &&
                settings.getBool(ESetting.UseCallHistoryStrettoSync)
    }

    /**
     * Logs are kept only when both collaboration flags are on; if either is off, CONFERENCE and
     * CONFERENCE_HOSTED logs of settings.owner are hard-deleted.
     */
    private fun alignDataWithSettings() {
        if (settings.getBool(ESetting.FeatureCollaboration)
            && settings.getBool(ESetting.CollaborationEnabled)
        ) {
            return
        }

        Log.d(TAG, "Collaboration is off delete all collaboration history from local database.")

        // Empty results are filtered out, so the delete DAO is never called with no ids. Any error
        // goes to CrashInDebug.
        composite.add(db.callLogDao()
            .getAllByCallTypes(arrayOf(
                CallType.CONFERENCE,
                CallType.CONFERENCE_HOSTED,
            ), settings.owner)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .filter { logs -> logs.isNotEmpty() }
            .subscribe({ logs ->
                db.hardDeleteDao()
                    .delete(logs.map { it.id })
                Log.d(TAG, "Deleted ${logs.size} collaboration logs from db.")
            }, { e ->
                CrashInDebug.with(TAG, "Error occurred while deleting collaboration history", e)
            }))
    }

    private fun deleteCallRecordingsIfNecessary() {
        // A zero value turns off its own rule, and the task runs when either value is nonzero.
        if (settings.getInt(ESetting.AutoDeleteRecordingsUnderS) == 0
            && settings.getInt(ESetting.AutoDeleteRecordingsOlderThanD) == 0) {
            return
        }

        Log.d(TAG, "Start call recordings cleanup task")

        composite.add(db.callLogDao()
            .getAll(settings.owner)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .flatMapObservable { Observable.fromIterable(it) }
            .filter { ent -> ent.recordFileName.isNotEmpty() }
            // keep only recordings that are due for deletion
            .filter { ent ->
                val deleteUnderSec = settings.getInt(ESetting.AutoDeleteRecordingsUnderS)
                val deleteOlderThanDays = settings.getInt(ESetting.AutoDeleteRecordingsOlderThanD)

                // The millisecond duration is truncated to whole seconds. With a limit of 5, a
                // 4500 ms recording counts as 4 and is deleted, while a 5999 ms recording counts
                // as 5 and is kept.
                val isUnderDuration = deleteUnderSec != 0
                        && RecordingUtils.getDurationMillis(context, ent.recordFileName) / 1000 < deleteUnderSec

                // Dates are in milliseconds. With a 30-day limit, an entry is due once date plus
                // 2,592,000,000 ms is earlier than now.
                val isOlderThan = deleteOlderThanDays != 0
                        && ent.date + TimeUnit.DAYS.toMillis(deleteOlderThanDays.toLong()) < System.currentTimeMillis()

                isUnderDuration || isOlderThan
            }
            //delete all
            .flatMapSingle { ent ->
                ExternalStorage.deleteFile(context, ent.recordFileName)
                db.callLogDao().updateRecordFileName(ent.id, "").map { ent.id }
            }
            .subscribe({
                Log.d(TAG, "Deleted call recording for entity with id: $it")
            }, { e ->
                CrashInDebug.with(TAG, "Error occurred while deleting collaboration history", e)
            }))
    }

    /**
     * The changed set is not inspected. Any watched change destroys the current backend, builds a
     * new one and runs both cleanups again.
     */
    override fun onSettingsChanged(changedSettings: MutableSet<ESetting>) {
        repo.destroy()
        repo = create()
    }

    private fun create(): CallLogApi {
        Log.d(TAG, "Creating repo instance")

        // Branch order sets priority, so BroadWorks is used even when the sync flags are also on.
        val api = when {
            isBwOn() -> {
                BwCallLogDao(settings, broadWorksModule!!)
            }

            isSyncOn() -> {
                RemoteSyncRepoImpl(db, remote, settings, rxSettingsOwner)
            }

            else -> {
                LocalDbRepoImpl(
                    baseDao = db.callLogDao(),
                    deleteDao = db.hardDeleteDao(),
                    settings = settings,
                    rxSettingsOwner = rxSettingsOwner
                )
            }
        }

        // Both cleanups run on every build, including the first one during construction.
        alignDataWithSettings()
        deleteCallRecordingsIfNecessary()

        Log.d(TAG, "${api.javaClass.name} repo impl created")
        return api
    }

    fun put(entity: CallLogEntity): Single<Long> {
        return repo.put(entity)
    }

    fun put(entities: List<CallLogEntity>): Single<List<Long>> {
        return repo.put(entities)
    }

    fun updateRecordFileName(id: Long, fileName: String): Single<Int> {
        return repo.updateRecordFileName(id, fileName)
    }

    fun get(id: Long): Maybe<CallLogEntity> {
        return repo.get(id)
    }

    fun getLast(callType: CallType): Maybe<CallLogEntity> {
        return repo.getLast(callType)
    }

    fun getAll(): Flowable<MutableList<CallLogEntity>> {
        return repo.getAll()
    }

    // Property forms some callers read.
    val all: Flowable<MutableList<CallLogEntity>>
        /**
         * The getter for all would otherwise compile to getAll() and clash with the function
         * above, so it gets a distinct JVM name.
         */
        @JvmName("allFlowable") get() = getAll()

    /**
     * Waits one second before deleting. Because repo is read inside flatMap, the backend current
     * after the delay handles the call, even if a rebuild happened in between.
     */
    fun delete(entities: List<CallLogEntity>): Single<Unit> {
        return Single.just(Unit)
            .delay(1, TimeUnit.SECONDS)
            .flatMap { repo.delete(entities) }
    }

    fun delete(entity: CallLogEntity): Single<Unit> {
        return repo.delete(entity)
    }

    fun delete(vararg callTypes: CallType): Single<Unit> {
        return repo.delete(*callTypes)
    }

    fun deleteAll(): Single<Unit> {
        return repo.deleteAll()
    }

    fun markAllRead(): Completable {
        return repo.markAllRead()
    }

    fun getCountOfUnreadMissedCalls(): Flowable<Int> {
        return repo.getCountOfUnreadMissedCalls()
    }

    val countOfUnreadMissedCalls: Flowable<Int>
        /**
         * Renamed for the same getter clash as all.
         */
        @JvmName("countOfUnreadMissedCallsFlowable") get() = getCountOfUnreadMissedCalls()

    fun getUnreadMissedCalls(): Flowable<List<CallLogEntity>> {
        return repo.getUnreadMissedCalls()
    }

    fun getCount(): Single<Int> {
        return repo.getCount()
    }

    fun destroy() {
        // clear disposes pending cleanup subscriptions but leaves composite usable. The backend is
        // then destroyed without a replacement being built.
        composite.clear()
        repo.destroy()
    }
}
