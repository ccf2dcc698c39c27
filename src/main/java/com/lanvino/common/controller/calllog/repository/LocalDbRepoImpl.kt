/*
 * Implements CallLogApi using CallLogBaseDao for reads, inserts and updates, and DeleteDao for
 * removals. Most calls are scoped to settings.owner, read either when the call is built or when
 * its callable runs. getAll and the two unread-missed streams instead follow
 * RxSettingsOwner.behaviorObservable and query again for each owner it emits. Every returned
 * source subscribes on the io scheduler, so DAO work starts off the caller's thread.
 */
package com.lanvino.common.controller.calllog.repository

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.calllog.db.calllogtable.DeleteDao
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.RxSettingsOwner
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The class is open and its dependencies are protected, so a subclass can reach the DAOs and the
 * owner settings.
 */
open class LocalDbRepoImpl(
    protected val baseDao: CallLogBaseDao,
    protected val deleteDao: DeleteDao,
    protected val settings: Settings,
    protected val rxSettingsOwner: RxSettingsOwner
) : CallLogApi {

    // After inserting, trim the owner's call log down to 200 entries
    override fun put(entity: CallLogEntity): Single<Long> =
        baseDao.put(entity)
            .flatMap { logId -> Single.fromCallable { deleteDao.deleteRest(200, settings.owner) }.map { logId } }
            .subscribeOn(Schedulers.io())

    /**
     * The trim runs in doOnSuccess on the thread the insert emits on. A throw there turns the
     * success into an error for the subscriber.
     */
    override fun put(entities: List<CallLogEntity>): Single<List<Long>> =
        baseDao.put(entities)
            .doOnSuccess { deleteDao.deleteRest(200, settings.owner) }
            .subscribeOn(Schedulers.io())

    override fun updateRecordFileName(id: Long, fileName: String) =
        baseDao.updateRecordFileName(id, fileName).subscribeOn(Schedulers.io())

    override fun get(id: Long): Maybe<CallLogEntity> =
        baseDao.get(id, settings.owner).subscribeOn(Schedulers.io())

    override fun getLast(callType: CallType): Maybe<CallLogEntity> =
        baseDao.getLast(callType, settings.owner).subscribeOn(Schedulers.io())

    /**
     * When a new owner arrives, switchMap cancels the previous owner's query, and LATEST keeps
     * only the newest owner if downstream falls behind.
     */
    override fun getAll(): Flowable<List<CallLogEntity>> =
        rxSettingsOwner.behaviorObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { baseDao.callLogChanges(it) }
            .subscribeOn(Schedulers.io())

    /**
     * Deletes by id alone, without the owner filter that the type-based delete and deleteAll pass.
     */
    override fun delete(entities: List<CallLogEntity>) =
        Single.fromCallable { deleteDao.delete(entities.map { it.id }) }.subscribeOn(Schedulers.io())

    override fun delete(entity: CallLogEntity) =
        Single.fromCallable { deleteDao.delete(entity.id) }.subscribeOn(Schedulers.io())

    override fun delete(vararg callTypes: CallType) =
        Single.fromCallable { deleteDao.delete(callTypes, settings.owner) }.subscribeOn(Schedulers.io())

    override fun deleteAll(): Single<Unit> =
        Single.fromCallable { deleteDao.deleteAll(settings.owner) }.subscribeOn(Schedulers.io())

    override fun markAllRead(): Completable =
        baseDao.markAllRead(settings.owner).subscribeOn(Schedulers.io())

    /**
     * The owner stream is switched, so when the owner changes the count follows the new owner,
     * as getUnreadMissedCalls does.
     */
    override fun getCountOfUnreadMissedCalls(): Flowable<Int> =
        rxSettingsOwner.behaviorObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { baseDao.countOfUnreadMissedCallsChanges(it) }
            .subscribeOn(Schedulers.io())

    /**
     * distinctUntilChanged drops a list that equals the previous one, which depends on the entity
     * type's equals.
     */
    override fun getUnreadMissedCalls(): Flowable<List<CallLogEntity>> =
        rxSettingsOwner.behaviorObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { baseDao.countUnreadMissedCallsChanges(it) }
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())

    /**
     * Reads the count once for the current owner and does not update later, unlike the Flowable
     * streams.
     */
    override fun getCount(): Single<Int> =
        baseDao.getCount(settings.owner).subscribeOn(Schedulers.io())

    override fun destroy() {
    }
}
