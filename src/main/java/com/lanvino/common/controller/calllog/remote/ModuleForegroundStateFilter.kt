/*
 * Stateless RxJava predicate, mirroring ModuleBackgroundStateFilter, that lets a stream react only
 * to moves into the foreground.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.modules.android.BackgroundOrForegroundState
import io.reactivex.functions.Predicate

/**
 * Passes only the Foreground state; Background values never pass this predicate.
 */
internal object ModuleForegroundStateFilter : Predicate<BackgroundOrForegroundState> {

    override fun test(it: BackgroundOrForegroundState) = it == BackgroundOrForegroundState.Foreground
}
