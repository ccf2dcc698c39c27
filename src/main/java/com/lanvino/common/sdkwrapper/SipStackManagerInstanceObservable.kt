/*
 * Keeps the latest SipStackManager and replays it, so a subscriber to the observable gets the last
 * value given to notifyNewValue at once, then each new one.
 */
package com.lanvino.common.sdkwrapper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object SipStackManagerInstanceObservable {
	/**
	 * Serialized so onNext may be called from several threads.
	 */
	private val mBehaviorSubject: Subject<SipStackManager> = BehaviorSubject.create<SipStackManager>().toSerialized()

	@JvmStatic
    val observable: Observable<SipStackManager>
		get() = mBehaviorSubject as Observable<SipStackManager>

	/** Function form of [observable], as Kotlin callers read it. */
	@JvmName("getObservableFn")
	fun getObservable(): Observable<SipStackManager> = mBehaviorSubject

	@JvmStatic
    fun notifyNewValue(notificationsHandler: SipStackManager){
		mBehaviorSubject.onNext(notificationsHandler);
	}
}
