/*
 * All accepts any buddy without reading isOnline; the top-level accept is a function form of the
 * same check.
 */
package com.lanvino.common.controller.buddy

import com.lanvino.common.controller.contacts.buddy.Buddy

/**
 * Filter of buddy lists: every buddy, or only those currently online.
 */
enum class BuddyAvailability {
    All,
    Online;

    fun accept(buddy: Buddy): Boolean = this == All || buddy.isOnline
}

fun accept(availability: BuddyAvailability, buddy: Buddy): Boolean = availability.accept(buddy)
