/*
 * Holds the latest phone state for the whole process, starting at idle, and replays it to each new
 * subscriber. Publishing is serialized, and repeated identical states are delivered again because
 * nothing filters them.
 */
package com.lanvino.common.controller.phone

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object PhoneStateRxObservable {

    private val publishSubject: Subject<IPhoneCtrlEvents.EPhoneState> = BehaviorSubject.createDefault(IPhoneCtrlEvents.EPhoneState.eIdle).toSerialized()

    val observable: Observable<IPhoneCtrlEvents.EPhoneState>
        get() = publishSubject

    fun publishValue(phoneState: IPhoneCtrlEvents.EPhoneState) {
        publishSubject.onNext(phoneState)
    }
}
