/*
 * Turns after-text-change events from the PIN field into plain strings, taking a snapshot of the
 * editable's text at the moment each event is handled.
 */
package com.lanvino.voip.ui.call.vccs

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent

import io.reactivex.functions.Function

internal object PinEntryScreenEditableTextMapper: Function<TextViewAfterTextChangeEvent, String> {

    override fun apply(textViewAfterTextChangeEvent: TextViewAfterTextChangeEvent): String {
        // Converts the editable to its plain string; a null editable would become the text "null".
        return "${textViewAfterTextChangeEvent.editable()}"
    }

}
