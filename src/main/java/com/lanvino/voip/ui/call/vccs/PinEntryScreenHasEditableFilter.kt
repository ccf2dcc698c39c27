/*
 * An RxJava predicate over after-text-change events: an event whose editable() is null is dropped,
 * while an event with an empty editable still passes.
 */
package com.lanvino.voip.ui.call.vccs

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent

import io.reactivex.functions.Predicate

/**
 * Passes only events whose editable text exists, so later stages never see a null.
 */
internal object PinEntryScreenHasEditableFilter: Predicate<TextViewAfterTextChangeEvent> {

    override fun test(textViewAfterTextChangeEvent: TextViewAfterTextChangeEvent): Boolean {
        return textViewAfterTextChangeEvent.editable() != null
    }

}
