/*
 * Repository for PTT call log rows, reaching the DAO through db.pttCallLogDao() on each call
 * instead of keeping a reference. Inserts trim the current owner's log, and reads and bulk deletes
 * pass settings.owner. countOfUnseenMissedLogs and changes run a new query each time
 * RxSettingsOwner emits an owner. Every chain both subscribes and observes on the io scheduler, so
 * DAO work and one-shot results stay off the caller's thread. Callers that update UI must switch
 * threads themselves.
 */
package com.lanvino.common.controller.calllog.repository

import com.lanvino.common.controller.calllog.db.CallLogDatabase
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.RxSettingsOwner
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Holds only immutable references, and each method builds its own independent Rx chain.
 */
class PttCallLogRepo(
    private val db: CallLogDatabase,
    private val settings: Settings,
    private val rxSettingsOwner: RxSettingsOwner,
) {
    // After inserting, trim the owner's PTT call log down to 200 entries
    fun add(entity: PttCallLogEntity): Single<Long> {
        // doOnSuccess runs the trim on the thread where the insert emits, before observeOn hands
        // the id on to the io scheduler. A throw from deleteRest reaches the subscriber as an
        // error instead of the id.
        return db.pttCallLogDao().put(entity)
            .doOnSuccess {
                db.pttCallLogDao().deleteRest(200, settings.owner)
            }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun add(entity: List<PttCallLogEntity>): Single<List<Long>> {
        // The trim runs once for the whole batch, not once per inserted row.
        return db.pttCallLogDao().put(entity)
            .doOnSuccess {
                db.pttCallLogDao().deleteRest(200, settings.owner)
            }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun update(entity: PttCallLogEntity): Single<Int> {
        return db.pttCallLogDao().update(entity)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun update(entity: List<PttCallLogEntity>): Single<Int> {
        return db.pttCallLogDao().update(entity)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun delete(entity: PttCallLogEntity): Completable {
        return db.pttCallLogDao().delete(entity)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun delete(entity: List<PttCallLogEntity>): Completable {
        return db.pttCallLogDao().delete(entity)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Like the other deletes here, this one removes only the current owner's rows of that type.
     */
    fun deleteAllByType(type: PttCallType): Completable {
        // Loads the owner's rows of that type first, then deletes that list in a single call. A
        // row of that type inserted between the two steps is not in the list and stays.
        return db.pttCallLogDao().getAllByOwnerAndType(settings.owner, type)
            .flatMapCompletable { db.pttCallLogDao().delete(it) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun deleteById(id: Long): Completable {
        // The current owner is passed together with the id, unlike LocalDbRepoImpl's delete by id.
        return db.pttCallLogDao().deleteById(id, settings.owner)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun deleteAll(): Completable {
        return db.pttCallLogDao().deleteAll(settings.owner)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun markAllAsSeen(): Completable {
        return db.pttCallLogDao().markAllAsSeen(settings.owner)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun getById(id: Long): Maybe<PttCallLogEntity> {
        // The lookup is keyed on the local id together with the current owner.
        return db.pttCallLogDao().getByLocalId(id, settings.owner)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun getAllByType(type: PttCallType): Single<List<PttCallLogEntity>> {
        return db.pttCallLogDao().getAllByOwnerAndType(settings.owner, type)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun countOfUnseenMissedLogs(): Flowable<Int> {
        // observeOn and subscribeOn are placed on the owner stream, so owner emissions reach
        // switchMap on io, while counts emit on the thread of the DAO's inner Flowable. When the
        // owner changes, switchMap cancels the previous owner's count.
        return rxSettingsOwner.behaviorObservable
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { owner ->
                db.pttCallLogDao().countOfUnseenMissedLogs(owner)
            }
    }

    fun changes(): Flowable<List<PttCallLogEntity>> {
        // Uses the same owner switching as countOfUnseenMissedLogs and emits the current owner's
        // full list each time the DAO reports a change.
        return rxSettingsOwner.behaviorObservable
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { owner ->
                db.pttCallLogDao().changesBy(owner)
            }
    }
}
