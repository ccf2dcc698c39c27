/*
 * Observer with a single callback for pending buddy requests. It receives both the count of new
 * requests and the count of all requests.
 */
package com.lanvino.common.controller.presence

/**
 * Told when the number of pending buddy (subscription) requests changes.
 */
interface IBuddyRequestNumberObserver {
    fun onBuddyRequestNumberChanged(newRequestCount: Int, allRequestsCount: Int)
}
