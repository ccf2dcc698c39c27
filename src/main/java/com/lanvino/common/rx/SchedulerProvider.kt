/*
 * Callers get their schedulers through this interface instead of calling Schedulers directly, so
 * an implementation can override either default method.
 */
package com.lanvino.common.rx

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers a reactive API runs its work on; the default ones are RxJava's own.
 */
interface SchedulerProvider {
    /**
     * computation() is for CPU-bound work and io() for blocking work.
     */
    fun computation(): Scheduler = Schedulers.computation()
    fun io(): Scheduler = Schedulers.io()
}

/** The provider with RxJava's standard schedulers. */
object RxSchedulerProvider : SchedulerProvider
