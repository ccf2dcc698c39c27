/*
 * Represents a call log entity that has a recording, for display in the call log list.
 * Construction copies the entity's fields and falls back to the number when the remote name is
 * empty. Deletion is done through onDeleteRequested, which removes the recording from external
 * storage and from MediaStore. getRecordInfo reads the file's length to build a label. Both
 * equality checks compare all seven fields.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup

import android.content.Context

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.storage.MediaStoreStorage
import com.lanvino.common.util.RecordingUtils
import com.lanvino.voip.ui.main.calllog.callloglist.models.CallLogItemBase

import io.reactivex.Completable

class RecordSubItem : MergedSubGroupItem {
	val id: String
	override val callType: CallType
	val date: Long
	val durationSeconds: Int
	val recordFileName: String
	val remoteName: String
	override val externalId: String

	constructor(entity: CallLogEntity) {
		id = entity.id.toString()
		callType = entity.callType
		date = entity.date
		durationSeconds = entity.durationSeconds
		recordFileName = entity.recordFileName
		// An empty remote name is replaced by the number, so a row never shows a blank name while
		// a number is present.
		remoteName = if (entity.remoteName.isEmpty()) entity.number else entity.remoteName
		externalId = entity.externalId
	}

	constructor(item: RecordSubItem) {
		id = item.id
		callType = item.callType
		date = item.date
		durationSeconds = item.durationSeconds
		recordFileName = item.recordFileName
		remoteName = item.remoteName
		externalId = item.externalId
	}

	/**
	 * Nothing is removed until the returned Completable is subscribed to.
	 */
	override fun onDeleteRequested(context: Context, settings: Settings): Completable {
		return Completable.fromAction {
			val file = ExternalStorage.getFile(context, recordFileName)
			// If no file is found, nothing is deleted and the Completable still completes.
			if (file != null) {
				ExternalStorage.deleteFile(file)
				MediaStoreStorage.deleteFile(context, file, settings)
			}
		}
	}

	override fun createdAt(): Long = date
	override fun getUniqueIdentifier(): String = id
	/**
	 * Type 5 separates recording rows from the generic (3) and PTT (4) rows.
	 */
	override fun getItemType(): Int = 5

	override fun equalsByFullDataSet(other: CallLogItemBase): Boolean {
		return ((other is RecordSubItem)
			&& (other.id == id)
			&& (other.callType === callType)
			&& (other.date == date)
			&& (other.durationSeconds == durationSeconds)
			&& (other.recordFileName == recordFileName)
			&& (other.remoteName == remoteName)
			&& (other.externalId == externalId)
		)
	}
	override fun equalsByImmutableDataSet(other: CallLogItemBase): Boolean = equalsByFullDataSet(other)

	override fun clone(): RecordSubItem = RecordSubItem(this)

	/**
	 * Builds "name (m:s)" from the file's length. Seconds are not zero-padded, so 125500 ms gives
	 * 125 s and then "name (2:5)". An empty file name, or any exception while reading the
	 * duration, returns an empty string.
	 */
	fun getRecordInfo(context: Context): String {
		var ret = ""

		if (recordFileName.isNotEmpty()) {
			try {
				// Integer division drops the remaining milliseconds, so 1999 ms counts as 1
				// second.
				val durSec: Int = (RecordingUtils.getDurationMillis(context, recordFileName) / 1000)
				val durMin: Int = durSec / 60
				val durSecRest: Int = durSec % 60
				ret = "$recordFileName ($durMin:$durSecRest)"
			} catch (e: java.lang.Exception) {
			}
		}

		return ret
	}
}
