/*
 * An RxJava predicate over property ids: only toolbar property ids pass, and every other id is
 * dropped.
 */
package com.lanvino.voip.ui.call.screens

import io.reactivex.functions.Predicate

/**
 * Passes only property ids listed in VideoPhoneScreen.TOOLBAR_PROPERTY_IDS.
 */
internal object VideoPhoneScreenToolbarPropertyIdFilter : Predicate<Int> {
    override fun test(propertyId: Int): Boolean {
        return VideoPhoneScreen.TOOLBAR_PROPERTY_IDS.contains(propertyId)
    }
}
