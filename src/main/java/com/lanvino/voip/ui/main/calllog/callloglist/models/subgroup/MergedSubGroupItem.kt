/*
 * Sub-items built from call log entities expose their call type and external id. The deletion hook
 * completes at once unless a subclass, such as RecordSubItem, overrides it.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.subgroup

import android.content.Context

import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.settings.core.Settings

import io.reactivex.Completable

interface MergedSubGroupItem: SubGroupItem {
	val callType: CallType

	val externalId: String

	fun onDeleteRequested(context: Context, settings: Settings): Completable {
		return Completable.complete()
	}
}
