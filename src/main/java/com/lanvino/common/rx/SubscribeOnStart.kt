/*
 * Subscribes a Flowable or an Observable with delivery on the main thread and puts the
 * subscription into a CompositeDisposable, so clearing that container ends every subscription at
 * once. Because an error callback is supplied, RxJava raises no missing-handler error, and
 * failures go to CrashInDebug instead. The extension forms only delegate. They carry their own JVM
 * names because each would otherwise compile to the same static signature as the plain function it
 * calls.
 */
package com.lanvino.common.rx

import com.lanvino.common.util.CrashInDebug
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

private const val TAG = "SubscribeOnStart"

/**
 * Subscribes a screen to [flowable] while it is started: values arrive on the main thread, the
 * subscription goes into the start/stop [disposables] (cleared on stop), errors are reported.
 */
fun <T> subscribeOnStart(flowable: Flowable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit) {
    // observeOn comes before subscribe, so onNext runs on the main thread even when the upstream
    // emits on another thread.
    disposables.add(
        flowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onNext(it) }, { CrashInDebug.with(TAG, it) })
    )
}

/**
 * Same steps as the Flowable form, for an Observable, which has no back-pressure.
 */
fun <T> subscribeOnStart(observable: Observable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit) {
    disposables.add(
        observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onNext(it) }, { CrashInDebug.with(TAG, it) })
    )
}

@JvmName("subscribeFlowableOnStart")
fun <T> Flowable<T>.subscribeOnStart(disposables: CompositeDisposable, onNext: (T) -> Unit) =
    subscribeOnStart(this, disposables, onNext)

@JvmName("subscribeObservableOnStart")
fun <T> Observable<T>.subscribeOnStart(disposables: CompositeDisposable, onNext: (T) -> Unit) =
    subscribeOnStart(this, disposables, onNext)
