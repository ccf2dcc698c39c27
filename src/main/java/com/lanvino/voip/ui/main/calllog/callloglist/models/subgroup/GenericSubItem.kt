/*
 * Turns one call log entity into a sub-item for the call log list and works out its display flags
 * once, at construction. The copy constructor copies those flags as they are, so clone() keeps the
 * result of the remote-sync setting as it was first read and does not read it again. Both equality
 * checks compare every field, including the derived flags. That lets the list tell when a row's
 * content has changed.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

class GenericSubItem: MergedSubGroupItem {
	val id: String
	val date: Long
	override val callType: CallType
	override val externalId: String
	val deviceName: String
	val remoteName: String
	val forwardedTo: String
	val durationSeconds: Int
	val isCallForwardedInfoVisible: Boolean
	val isCallDurationVisible: Boolean
	val isCallDateColored: Boolean

	constructor(entity: CallLogEntity) {
		id = entity.id.toString()
		date = entity.date
		callType = entity.callType
		externalId = entity.externalId
		deviceName = entity.deviceName
		remoteName = entity.remoteName
		forwardedTo = entity.forwardedTo
		durationSeconds = entity.durationSeconds
		isCallForwardedInfoVisible = entity.forwardedTo.isNotEmpty()

		// The first branch wins. For example, a MISSED call with 30 seconds of duration gets false
		// before COMPLETED_ELSEWHERE is ever checked. A duration of -1 also hides the duration for
		// any call type.
		isCallDurationVisible = if ((entity.durationSeconds == -1)
			|| (entity.callType === CallType.MISSED)
			|| (entity.callType === CallType.BLOCKED)
			|| (entity.callType === CallType.FORWARDED)) {
			false
		} else if (entity.callType === CallType.COMPLETED_ELSEWHERE) {
			// The setting is read only here, so items already built do not follow later changes to
			// FeatureRemoteSync.
			BriaGraph
				.settings
				.getBool(ESetting.FeatureRemoteSync)
		} else {
			true
		}

		// Only missed and blocked calls get a colored date. Forwarded calls do not, even though
		// their duration is hidden.
		isCallDateColored = ((entity.callType === CallType.MISSED) || (entity.callType === CallType.BLOCKED))
	}

	/**
	 * Copies the derived flags instead of recomputing them from settings.
	 */
	constructor(item: GenericSubItem) {
		id = item.id
		date = item.date
		callType = item.callType
		externalId = item.externalId
		deviceName = item.deviceName
		remoteName = item.remoteName
		forwardedTo = item.forwardedTo
		durationSeconds = item.durationSeconds
		isCallDateColored = item.isCallDateColored
		isCallDurationVisible = item.isCallDurationVisible
		isCallForwardedInfoVisible = item.isCallForwardedInfoVisible
	}

	override fun createdAt(): Long = date
	override fun getUniqueIdentifier(): String = id
	/**
	 * Type 3 separates these rows from PttSubItem (4) and RecordSubItem (5).
	 */
	override fun getItemType(): Int = 3

	override fun equalsByFullDataSet(other: CallLogItemBase): Boolean {
		return ((other is GenericSubItem)
			&& (other.id == id)
			&& (other.date == date)
			&& (other.callType === callType)
			&& (other.externalId == externalId)
			&& (other.deviceName == deviceName)
			&& (other.remoteName == remoteName)
			&& (other.forwardedTo == forwardedTo)
			&& (other.durationSeconds == durationSeconds)
			&& (other.isCallForwardedInfoVisible == forwardedTo.isNotEmpty())
			&& (other.isCallDateColored == isCallDateColored)
			&& (other.isCallDurationVisible == isCallDurationVisible)
		)
	}
	/**
	 * No field is treated as mutable, so the immutable check is the same as the full check.
	 */
	override fun equalsByImmutableDataSet(other: CallLogItemBase): Boolean =
		equalsByFullDataSet(other)

	override fun clone(): GenericSubItem = GenericSubItem(this)
}
