/*
 * Turns the contacts read permission, the current ContactNameFormatter and contact change signals
 * into one stream of SortedAndroidContacts. Each combined emission is mapped on the computation
 * scheduler, either to a full read through getUnfilteredContacts or to an empty result.
 */
package com.lanvino.common.androidcontacts

import android.content.ContentResolver
import com.lanvino.common.controller.contacts.local.ContactNameFormatter
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.customelements.internal.views.indexer.Sections
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.rx.GenericSignal
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

/**
 * The flowable is built once, at construction; refCount drops the upstream subscription once the
 * last subscriber leaves.
 */
class AndroidContactsRepository(
    private val permissionsObservable: PermissionsObservable,
    private val contentResolver: ContentResolver,
    private val contactNameFormatter: Observable<ContactNameFormatter>,
    private val contactsApi: ContactsApi,
    private val settings: ISettingsReader<ESetting>
) {

    /**
     * Re-reads the Android contacts whenever the read permission, the name formatter or the contacts change,
     * and replays the latest result to new subscribers.
     */
    val contactsFlowable: Flowable<SortedAndroidContacts> =
        Flowables.combineLatest(
            permissionsObservable.readContacts,
            contactNameFormatter.toFlowable(BackpressureStrategy.LATEST),
            contactsApi.observable.toFlowable(BackpressureStrategy.LATEST).startWith(GenericSignal)
        )
            .observeOn(Schedulers.computation())
            .map { (hasPermission, formatter) ->
                when (hasPermission) {
                    // Only the permission and formatter are destructured, so the contactsApi value
                    // just triggers a re-read; startWith lets combineLatest emit before any change
                    // arrives.
                    true -> getUnfilteredContacts(contentResolver, formatter, settings)
                    // Without permission no query runs, and subscribers get an empty list, map and
                    // sections.
                    false -> SortedAndroidContacts(emptyList(), emptyMap(), Sections(emptyList()))
                }
            }
            .onBackpressureLatest()
            .replay(1)
            .refCount()
}
