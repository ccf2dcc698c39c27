/*
 * Defines the contract every call log back end fulfils. Writes and deletes return Singles. Lookups
 * return Maybes that complete empty when nothing matches. getAll and the unread streams are live
 * Flowables. Single<Unit> matches a Kotlin Unit result, so Kotlin implementations return it
 * directly.
 */
package com.lanvino.common.controller.calllog.repository;

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.calllog.db.calllogtable.CallType;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import kotlin.Unit;

/**
 * One call history back end (local database, remote sync or BroadWorks server) as the call log
 * repository uses it; the entries are those of the current settings owner.
 */
public interface CallLogApi {

	Single<Long> put(CallLogEntity entity);

	Single<List<Long>> put(List<CallLogEntity> entities);

	/**
	 * Emits how many entries were changed, which is 0 when the id is unknown in the server-backed
	 * implementation.
	 */
	Single<Integer> updateRecordFileName(long id, String fileName);

	Maybe<CallLogEntity> get(long id);

	Maybe<CallLogEntity> getLast(CallType callType);

	/**
	 * The entries, newest first, emitted again on every change.
	 */
	Flowable<List<CallLogEntity>> getAll();

	Single<Unit> delete(List<CallLogEntity> entities);

	Single<Unit> delete(CallLogEntity entity);

	Single<Unit> delete(CallType... callTypes);

	Single<Unit> deleteAll();

	Completable markAllRead();

	Flowable<Integer> getCountOfUnreadMissedCalls();

	Flowable<List<CallLogEntity>> getUnreadMissedCalls();

	Single<Integer> getCount();

	/**
	 * Ends the back end's live streams. The server-backed implementation completes its subject
	 * here.
	 */
	void destroy();
}
