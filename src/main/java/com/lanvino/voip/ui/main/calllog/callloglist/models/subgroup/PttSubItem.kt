/*
 * Holds the data of one push-to-talk log row for display in the call log list. The copy
 * constructor backs clone(). Both equality checks compare all five fields, including the mutable
 * pttSession. Deletion goes through the PTT repository by numeric id. The display text depends on
 * the session type: one-to-one sessions show the remote name, and other sessions show a localized
 * label for the call direction.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup

import android.content.Context

import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallType
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionType
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

import io.reactivex.Completable

class PttSubItem: SubGroupItem {
	val id: Long
	val callType: PttCallType
	val createdAt: Long
	val remoteName: String
	/**
	 * This field is mutable, but it is still part of equality. Changing it on an item makes that
	 * item differ from a clone taken earlier.
	 */
	var pttSession: PttSessionType

	constructor(entity: PttCallLogEntity) {
		id = entity.id
		callType = entity.callType
		createdAt = entity.createdAt
		remoteName = entity.remoteDisplayName
		pttSession = entity.sessionType
	}

	constructor(item: PttSubItem) {
		id = item.id
		callType = item.callType
		createdAt = item.createdAt
		remoteName = item.remoteName
		pttSession = item.pttSession
	}

	override fun createdAt(): Long = createdAt
	/**
	 * The numeric id becomes the string key, so 42 gives "42".
	 */
	override fun getUniqueIdentifier(): String = id.toString()
	/**
	 * Type 4 keeps PTT rows apart from the generic (3) and record (5) rows.
	 */
	override fun getItemType(): Int = 4

	override fun equalsByFullDataSet(other: CallLogItemBase): Boolean {
		return ((other is PttSubItem)
			&& (other.id == id)
			&& (other.callType == callType)
			&& (other.createdAt == createdAt)
			&& (other.remoteName == remoteName)
			&& (other.pttSession == pttSession)
		)
	}
	override fun equalsByImmutableDataSet(other: CallLogItemBase): Boolean
		= equalsByFullDataSet(other)

	override fun clone(): PttSubItem = PttSubItem(this)

	/**
	 * The deletion is deferred inside the returned Completable and runs only when the caller
	 * subscribes.
	 */
	fun delete(repo: PttCallLogRepo): Completable {
		return repo.deleteById(id)
	}

	fun getCallInfo(context: Context): String {
		return if (pttSession == PttSessionType.ONE_TO_ONE) {
			remoteName
		} else {
			// The when must cover every PttCallType value, because each branch yields the returned
			// string. Adding a new value needs a new branch here and in getCallTypeIconResId.
			when (callType) {
				PttCallType.INCOMING -> context.resources.getString(R.string.comm_log_incoming_call)
				PttCallType.OUTGOING -> context.resources.getString(R.string.comm_log_outgoing_call)
				PttCallType.MISSED -> context.resources.getString(R.string.comm_log_missed_call)
			}
		}
	}

	fun getCallTypeIconResId(): Int = when (callType) {
		PttCallType.INCOMING -> R.drawable.ic_history_call_incoming
		PttCallType.OUTGOING -> R.drawable.ic_history_call_outgoing
		PttCallType.MISSED -> R.drawable.ic_history_call_missed
	}
}
