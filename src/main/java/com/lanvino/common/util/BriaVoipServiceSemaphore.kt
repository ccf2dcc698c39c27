package com.lanvino.common.util

import io.reactivex.subjects.BehaviorSubject

/**
 * Tells whether the VoIP service is alive: the service sets it on create and destroy, and the
 * application waits on it before shutting down.
 */
object BriaVoipServiceSemaphore {
    val serviceExists: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
}
