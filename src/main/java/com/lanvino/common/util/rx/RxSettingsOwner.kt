/*
 * Exposes the settings owner as an RxJava stream: a serialized BehaviorSubject starts with the
 * current owner, and the owner observer attached in init pushes the re-read owner on each change.
 */
package com.lanvino.common.util.rx

import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver
import com.lanvino.common.controller.settings.core.Settings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class RxSettingsOwner(settings: Settings) {

    private val subject: Subject<String> = BehaviorSubject.createDefault(settings.owner).toSerialized()

    private val ownerObserver = object : ISettingsOwnerObserver {
        override fun onOwnerChanged() = subject.onNext(settings.owner)
    }

    init {
        settings.attachWeakOwnerObserver(ownerObserver)
    }

    fun getBehaviorObservable(): Observable<String> = subject

    /** Property form of [getBehaviorObservable], as Kotlin callers read it. */
    val behaviorObservable: Observable<String>
        /**
         * The JVM name keeps this getter from clashing with getBehaviorObservable(), since both
         * would otherwise compile to the same method name.
         */
        @JvmName("behaviorObservableValue") get() = subject
}
