/*
 * Mirrors each successful local call-log change to remote storage by wrapping the local repository
 * it extends. Creating an instance starts a background clean-up that hard-deletes the owner's
 * local entries that have no server id, no sync revision and no joined sync items. That
 * subscription lives until destroy. Each override runs the local operation first and calls the
 * remote only in doOnSuccess, so a failed local step never reaches the remote.
 */
package com.lanvino.common.controller.calllog.repository

import com.lanvino.common.controller.calllog.db.CallLogDatabase
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.db.calllogtable.DeleteDao
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.RxSettingsOwner
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RemoteSyncRepoImpl(db: CallLogDatabase,
                         private val remote: CallLogRemoteStorage,
                         settings: Settings,
                         rxSettingsOwner: RxSettingsOwner) : LocalDbRepoImpl(db.callLogDao(), db.softDeleteDao() as DeleteDao, settings, rxSettingsOwner) {

    private val TAG = "RemoteSyncRepoImpl"
    /**
     * Holds the clean-up subscription so destroy can stop it if it is still running.
     */
    private val disposable: Disposable

    /**
     * The clean-up is asynchronous, so the constructor returns before it ends. The first error is
     * sent to CrashInDebug and ends the stream, so entries after that point are left in place.
     */
    init {
        Log.d(TAG, "Created")
        /* Pre sync item clean-up: hard-deletes local entries that have no server id,
         * no sync revision and no pending sync requests. */
        disposable = baseDao.getAll(settings.getOwner())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .toObservable()
                        .flatMapIterable { it }
                        .filter { it.serverId == 0L && it.syncRevision == 0L }
                        .flatMapMaybe { db.syncDao().getJoinedByCallLogId(it.id) }
                        .filter { it.items.isEmpty() }
                        .map { it.callLog }
                        .doOnSubscribe { Log.d(TAG, "Pre sync item clean-up: Started.") }
                        .doOnComplete { Log.d(TAG, "Pre sync item clean-up: Completed.") }
                        .subscribe(
                                { db.hardDeleteDao().delete(it.id) ; Log.d(TAG, "Pre sync item clean-up. Deleted ent with id: ${it.id}") },
                                { it -> CrashInDebug.with(TAG, "Pre sync item clean-up: Error", it) }
                        )
    }

    /**
     * The remote receives the row id that the local put emits, not the entity itself.
     */
    override fun put(entity: CallLogEntity): Single<Long> =
            super.put(entity)
                    .observeOn(Schedulers.io())
                    .doOnSuccess { remote.add(it) }

    override fun put(entities: List<CallLogEntity>): Single<List<Long>> =
            super.put(entities)
                    .observeOn(Schedulers.io())
                    .doOnSuccess { remote.add(it) }

    /**
     * The ids come from the entities passed in; the database is not read again.
     */
    override fun delete(entities: List<CallLogEntity>): Single<Unit> =
            super.delete(entities)
                    .observeOn(Schedulers.io())
                    .doOnSuccess { remote.deleteEtities(entities.map { it.id }) }

    override fun delete(entity: CallLogEntity): Single<Unit> =
            super.delete(entity)
                .observeOn(Schedulers.io())
                .doOnSuccess { remote.deleteEntity(entity.id) }

    /**
     * Matching entities are loaded before the delete because super.delete emits only Unit. The
     * inner map carries the list past the delete so their ids can still be sent to the remote, and
     * the final map turns the result back into Unit.
     */
    override fun delete(vararg callTypes: CallType): Single<Unit> =
            baseDao.getAllByCallTypes(callTypes, settings.getOwner())
                    .subscribeOn(Schedulers.io())
                    .flatMap { super.delete(it).map { _ -> it } }
                    .doOnSuccess { remote.deleteEtities(it.map { it.id }) }
                    .map {}

    /**
     * This works like the call-type delete, but it covers every entry of the current owner.
     */
    override fun deleteAll(): Single<Unit> =
            baseDao.getAll(settings.getOwner())
                    .subscribeOn(Schedulers.io())
                    .flatMap { super.deleteAll().map { _ -> it } }
                    .doOnSuccess { remote.deleteEtities(it.map { it.id }) }
                    .map {}

    /**
     * The unread ids are sent to the remote before the local mark runs. The remote call therefore
     * happens even if super.markAllRead then fails.
     */
    override fun markAllRead(): Completable =
            baseDao.getAllUnread(settings.getOwner())
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess { remote.markAsSeen(it.map { it.id }) }
                    .flatMapCompletable { super.markAllRead() }

    override fun destroy() {
        super.destroy()
        disposable.dispose()
        Log.d(TAG, "Destroyed")
    }
}
