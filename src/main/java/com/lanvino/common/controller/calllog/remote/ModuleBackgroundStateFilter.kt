/*
 * Stateless RxJava predicate, one shared instance for every stream, letting a stream react only to
 * moves into the background.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.modules.android.BackgroundOrForegroundState
import io.reactivex.functions.Predicate

/**
 * Passes only the Background state; Foreground values never pass this predicate.
 */
internal object ModuleBackgroundStateFilter : Predicate<BackgroundOrForegroundState> {

    override fun test(it: BackgroundOrForegroundState) = it == BackgroundOrForegroundState.Background
}
