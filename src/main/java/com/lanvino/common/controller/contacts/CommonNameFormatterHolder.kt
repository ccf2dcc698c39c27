package com.lanvino.common.controller.contacts

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.rx.IntSettingRxObservable

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/**
 * Each access to an Observable property builds a new stream, so separate subscribers do not share
 * one chain.
 */
class CommonNameFormatterHolder(private val settings: Settings) {

    /**
     * Created lazily, so only callers of the Observable properties set up a settings observer.
     */
    private val contactDisplayOrderSetting by lazy { IntSettingRxObservable(settings, ESetting.ContactDisplayOrder) }
    private val contactSortOrderSetting by lazy { IntSettingRxObservable(settings, ESetting.ContactSortOrder) }

    val contactNamesArrangement: Observable<ContactNamesArrangement>
        get() = contactDisplayOrderSetting.observable.map { ContactNamesArrangement.fromRawIntValue(it) }

    /**
     * Directly reads the current value from settings instead of returning an Observable of any sort.
     */
    val contactNamesArrangementCurrent: ContactNamesArrangement get() {
        // Unknown stored values fall back to FirstNameThenLastName.
        return ContactNamesArrangement.fromRawIntValue(settings.getInt(ESetting.ContactDisplayOrder))
    }

    val contactsSortBy: Observable<ContactsSortBy>
        get() = contactSortOrderSetting.observable.map { ContactsSortBy.fromRawIntValue(it) }

    /**
     * Directly reads the current value from settings instead of returning an Observable of any sort.
     */
    val contactsSortByCurrent: ContactsSortBy get() {
        // Unknown stored values fall back to FirstName.
        return ContactsSortBy.fromRawIntValue(settings.getInt(ESetting.ContactSortOrder))
    }

    /**
     * Emits nothing until both settings have emitted once, then a new formatter each time either
     * one changes.
     */
    val commonNameFormatter: Observable<CommonNameFormatter>
        get() = Observables.combineLatest(contactNamesArrangement, contactsSortBy)
            .map {
                CommonNameFormatter(
                    arrangeNamesForDisplay = it.first,
                    sortBy = it.second
                )
            }

    /**
     * Creates and returns the current value of [CommonNameFormatter], which is based on the values of settings at that
     * point. This is different to [commonNameFormatter], which returns an Observable that you can observe and be
     * notified when either [ContactNamesArrangement] or [ContactsSortBy] changes.
     */
    fun getCurrent(): CommonNameFormatter {
        return CommonNameFormatter(
            arrangeNamesForDisplay = contactNamesArrangementCurrent,
            sortBy = contactsSortByCurrent
        )
    }
}
